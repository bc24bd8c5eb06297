/*
 * Screen for creating or editing one activity inside a schedule. onCreate reads the mode from the
 * intent and the schedule from CommonObject, then setView binds the widgets and initData prepares
 * the item. All edits go into activityItemTemp, which comes from activityItem.clone(), so
 * activityItem is left as it was until a save succeeds. The dialogs opened from onClick write each
 * entered value to both a label and activityItemTemp. savaActivity validates the fields and sends
 * the item, plus any recording, to ScheduleComponent. The handler then puts the saved item into
 * the schedule's activity list and finishes with result 1, or shows the error.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Position;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.ScheduleComponent;
import com.velremex.android.common.CommonObject;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.MyDialogSelect;
import com.velremex.android.widget.MyDialogSelectImg;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;
import java.util.Date;
import java.util.List;

public final class JourneyActivity_Activity_Create extends FlowActivity {
    /**
     * Intent extra key read by findInteger in onCreate; its value must be one of the two mode
     * constants below, because any other value skips both branches of setView and initData and
     * leaves activityItemTemp null.
     */
    public static final String KEY_MODE = "_key_schedule_item_mode";
    public static final int SCHEDULE_ITEM_MODE_CREATE = 0x01;
    public static final int SCHEDULE_ITEM_MODE_EDIT = 0x02;

    private int mode;
    /**
     * activityItem is the starting object: newly built in create mode, or taken from CommonObject
     * in edit mode. activityItemTemp takes every edit and is what gets saved.
     */
    private ActivityItem activityItem, activityItemTemp;
    private Schedule schedule;
    /**
     * Index of the chosen type, 0 to 7, used into activityTypes, imgs and placess; placeNames,
     * placeHint and placessHint have only six entries, so they are read only for ids below 6.
     */
    private int activityTypeId;
    /**
     * Set from the item in display and re-parsed from the time labels in savaActivity.
     */
    private Date sDate, eDate;

    private EditText describeEdt;
    private ImageView editImg;
    private TextView typeTxt;
    private TextView contentTxt;
    private TextView beginTimeTxt;
    private TextView endTimeTxt;
    private TextView remindTimeTxt; //提醒时间
    private TextView labelOneTxt, labelTwoTxt, labelOneContent, labelTwoContent; //提示内容
    private VelremexDialogRecorder dialogRecorder; //录音
    private LinearLayout placeNamelayout;

    private String[] activityTypes = null;  //活动类型
    private String[] trafficType = null;  //交通类型
    /**
     * Parallel to srtime by index: the label at position i is stored with advance value rtimes[i].
     */
    private long[] rtimes = new long[]{15, 30, 60}; //提醒时间 参数
    private String[] srtime = null;  //提醒时间
    /**
     * Eight icons in the same order as activityTypes, so one selection index picks both label and
     * image.
     */
    private int[] imgs = {R.drawable.eat, R.drawable.sheep, R.drawable.traffic, R.drawable.shopping, R.drawable.fun, R.drawable.scan,
            R.drawable.gather, R.drawable.other};
    /**
     * Name labels for types 0 to 5 only; types 6 and 7 hide the name row instead.
     */
    private String[] placeNames = new String[]{"餐馆名称", "酒店名称", "交通类型", "店面名称", "场所名称", "景点名称"};
    /**
     * Address labels for all eight types, indexed by activityTypeId.
     */
    private String[] placess = new String[]{"餐馆地址", "酒店地址", "路线", "店面地址", "场所地址", "景点地址", "集合地址", "地址"};

    private String[] placeHint = new String[]{"输入名称", "输入名称", "选择交通类型", "输入名称", "输入名称","输入名称"};
    private String[] placessHint = new String[]{"输入地点", "输入地点", "输入路线", "输入地点","输入地点","输入地点"};

    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journey_activity_create);

        // Read before setView, which picks the title from the mode.
        mode = findInteger(KEY_MODE);
        // The caller must store the schedule under this key first: create mode reads its id, and
        // the save handler reads its activity list.
        schedule = (Schedule) CommonObject.findObject("_key_object_schedule");

        // setView must run before initData, because display writes to the bound views and indexes
        // activityTypes, which setView fills.
        setView();
        initData();
    }

    public void setView() {
        super.enableLeftButtonText();
        super.enableRightButtonText(R.string.save);

        editImg = (ImageView) findViewById(R.id.activity_journey_activity_create_edit_img);
        contentTxt = (TextView) findViewById(R.id.activity_journey_activity_create_content);
        typeTxt = (TextView) findViewById(R.id.activity_journey_activity_create_type);
        beginTimeTxt = (TextView) findViewById(R.id.activity_journey_activity_create_stime);
        endTimeTxt = (TextView) findViewById(R.id.activity_journey_activity_create_etime);
        remindTimeTxt = (TextView) findViewById(R.id.activity_journey_activity_create_rtime);
        labelTwoTxt = (TextView) findViewById(R.id.activity_journey_activity_create_place_txt);
        labelOneTxt = (TextView) findViewById(R.id.activity_journey_activity_create_place_name_txt);
        labelOneContent = (TextView) findViewById(R.id.activity_journey_activity_create_place_name);
        labelTwoContent = (TextView) findViewById(R.id.activity_journey_activity_create_place);
        describeEdt = (EditText) findViewById(R.id.activity_journey_activity_create_describe);
        placeNamelayout = (LinearLayout) findViewById(R.id.activity_journey_activity_create_place_name_layout);

        // Swaps the pencil icon to show whether the description field has focus.
        describeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editImg.setImageResource(R.drawable.edit_select);
                } else {
                    editImg.setImageResource(R.drawable.edit_normal);
                }
            }
        });

        beginTimeTxt.setOnClickListener(this);
        endTimeTxt.setOnClickListener(this);

        // The order of this array defines the type ids used everywhere: 2 is traffic, which gets a
        // picker in setName, and 6 and 7 are the two types without a name row.
        activityTypes = new String[]{getString(R.string.eat), getString(R.string.hotel), getString(R.string.traffic), getString(R.string.shopping),
                getString(R.string.fun), getString(R.string.look), getString(R.string.gather), getString(R.string.other)};
        trafficType = new String[]{getString(R.string.plane), getString(R.string.train), getString(R.string.bus), getString(R.string.bike),
                getString(R.string.onfoot), getString(R.string.steamer)};
        srtime = new String[]{getString(R.string.fifteen), getString(R.string.half_hour), getString(R.string.hour)};

        // Any other mode value leaves the title unchanged.
        if (mode == SCHEDULE_ITEM_MODE_CREATE) setTitleText("添加活动");
        else if (mode == SCHEDULE_ITEM_MODE_EDIT) setTitleText("编辑活动");
    }

    public void initData() {
        // A new item is tied to the schedule's id and defaults to type 0; activityTypeId also
        // starts at 0, so the name and address dialogs treat a new item as type 0 until a type is
        // picked.
        if (mode == SCHEDULE_ITEM_MODE_CREATE) {
            activityItem = new ActivityItem();
            activityItem.setShdid(schedule.getId());
            activityItem.setActivitytype(0L);
            activityItemTemp = activityItem.clone();
        } else if (mode == SCHEDULE_ITEM_MODE_EDIT) {
            // Edit mode expects the existing item under this key; display then makes the working
            // copy and fills every field from it.
            activityItem = (ActivityItem) CommonObject.findObject("_key_object_schedule_activity");
            display();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_journey_activity_create_content_layout: //活动内容
                // Pre-fills the dialog with the current content, or an empty string when none is
                // set yet.
                String content = "";
                if (activityItemTemp.getContents() != null) {
                    content = activityItemTemp.getContents();
                }
                new MyDialogEdit(this, getString(R.string.input_activity_title),content, 1, new OnMyEditClickListener() {
                    @Override
                    public void onMyEditClick(String content) {
                        contentTxt.setText(content);
                        activityItemTemp.setContents(content);
                    }
                }).show();
                break;
            case R.id.activity_journey_activity_create_type_layout: // 活动类型
                // The chosen index is kept three ways: as the label text, as the activityTypeId
                // field, and as a long on the item. settingType then relabels the name and address
                // rows for it.
                new MyDialogSelectImg(this, getString(R.string.select_activity_type), activityTypes, imgs, new OnMyItemClickListener() {
                    @Override
                    public void onMyItemClick(int id) {
                        typeTxt.setText(activityTypes[id]);
                        activityTypeId = id;
                        activityItemTemp.setActivitytype((long) id);
                        settingType(activityTypeId);
                    }
                }).show();
                break;
            case R.id.activity_journey_activity_create_stime: //开始时间
                // The dialog only writes the picked time into the label; savaActivity later parses
                // that text back with the HH:mm pattern.
                DialogUtils.setTimeDialog(this, beginTimeTxt, DateUtils.getCurrtentTimes());
                break;
            case R.id.activity_journey_activity_create_etime: //结束时间
                DialogUtils.setTimeDialog(this, endTimeTxt, DateUtils.getCurrtentTimes());
                break;
            case R.id.activity_journey_activity_create_place_name_layout: // 场所名称
                setName();
                break;
            case R.id.activity_journey_activity_create_place_layout: // 场所地址
                setaddress();
                break;
            case R.id.activity_journey_activity_create_rtime_layout: // 提前时间
                // One index drives both the label and the stored value; for example, picking
                // position 1 shows the half-hour label and stores 30 as the advance.
                new MyDialogSelect(this, getString(R.string.select_time), srtime, new OnMyItemClickListener() {
                    @Override
                    public void onMyItemClick(int id) {
                        remindTimeTxt.setText(srtime[id]);
                        activityItemTemp.setAdvance(rtimes[id]);
                    }
                }).show();
                break;
            case R.id.activity_journey_activity_create_record:  //点击录音按钮
                // Kept in a field so savaActivity can attach its file and duration; tapping again
                // replaces it, and only the latest recorder is used.
                dialogRecorder = VelremexDialogRecorder.showRecorderDialog(this);
                dialogRecorder.show();
                break;
            case R.id.head_top_bar_left: // 返回
                this.finish();
                break;
            case R.id.head_top_bar_right: // 右上角保存按钮
                savaActivity();
                break;

        }
    }

    public void display() {
        if (activityItem != null) {
            // In edit mode this is where activityItemTemp is first assigned, so every later dialog
            // depends on this call having run.
            activityItemTemp = activityItem.clone();
            if (activityItemTemp == null) {
                showText("活动存在");
            } else {
                contentTxt.setText(activityItemTemp.getContents());
                // The stored type must fall in 0 to 7, because it indexes activityTypes and
                // placess directly.
                activityTypeId = activityItemTemp.getActivitytype().intValue();
                typeTxt.setText(activityTypes[activityTypeId]);
                labelTwoTxt.setText(placess[activityTypeId]);
                // Types 6 and 7 hide the name row; every other type gets its label from
                // placeNames, for example type 1 shows the hotel name label.
                if (activityTypeId != 6 && activityTypeId != 7) {
                    placeNamelayout.setVisibility(View.VISIBLE);
                    labelOneTxt.setText(placeNames[activityTypeId]);
                } else {
                    placeNamelayout.setVisibility(View.GONE);
                }

                if (activityItemTemp.getActivityposition() != null) {
                    Position position = activityItemTemp.getActivityposition();
                    labelTwoContent.setText(position.getName());
                }
                labelOneContent.setText(activityItemTemp.getVendorname());
                // A missing time is shown as 00:00, and savaActivity would then parse that text
                // back as the time.
                sDate = activityItemTemp.getBegintime();
                eDate = activityItemTemp.getEndtime();
                if (sDate != null) {
                    String bTime = DateUtils.toDateString(sDate, "HH:mm");
                    beginTimeTxt.setText(bTime);
                } else {
                    beginTimeTxt.setText("00:00");
                }

                if (eDate != null) {
                    String eTime = DateUtils.toDateString(eDate, "HH:mm");
                    endTimeTxt.setText(eTime);
                } else {
                    endTimeTxt.setText("00:00");
                }
                Long rDate = activityItemTemp.getAdvance();
                // The reminder is shown as a clock time: the start time moved back by the advance
                // through DateUtils.addSub. It needs both values; otherwise the label keeps its
                // layout text.
                if (rDate != null && sDate != null) {
                    Date date = DateUtils.addSub(sDate, -rDate.intValue());
                    remindTimeTxt.setText(DateUtils.toDateString(date, "HH:mm"));
                }

                describeEdt.setText(activityItemTemp.getRemark());
            }
        }
    }

    public void settingType(int activityTypeId) {
        // Sets the address label for every type before the branches below refine the rows.
        labelTwoTxt.setText(placess[activityTypeId]);
        if (activityTypeId != 6 && activityTypeId != 7) {
            placeNamelayout.setVisibility(View.VISIBLE);
        } else {
            placeNamelayout.setVisibility(View.GONE);
        }
        // Only types 0 to 5 have per-type name labels and hints. Types 6 and 7 keep the placess
        // label set above and get a generic address hint, while their name row stays hidden.
        if (activityTypeId < placeHint.length) {
            labelOneTxt.setText(placeNames[activityTypeId]);
            labelTwoTxt.setText(placess[activityTypeId]);
            labelOneContent.setHint(placeHint[activityTypeId]);
            labelTwoContent.setHint(placessHint[activityTypeId]);
        } else {
            labelTwoContent.setHint("输入地址");
        }
    }

    private void savaActivity() {
        // The times come from the label text, so only hour and minute are taken from the screen.
        sDate = DateUtils.toDate(beginTimeTxt.getText().toString(), "HH:mm");
        eDate = DateUtils.toDate(endTimeTxt.getText().toString(), "HH:mm");
        activityItemTemp.setBegintime(sDate);
        activityItemTemp.setEndtime(eDate);
        String remark = describeEdt.getText().toString();
        // The description length is checked first; the message quotes 1000 as the limit, taken
        // from VelremexConfig.DES_MAX_LENGTH.
        if (remark.length() > VelremexConfig.DES_MAX_LENGTH) {
            showText("描述长度不能大于1000");
        } else {
            activityItemTemp.setRemark(remark);
            // Content is required; nothing is sent while it is empty.
            if (StringUtils.isEmpty(activityItemTemp.getContents())) {
                showText(R.string.activity_content_not_null);
            } else {
                if (activityItemTemp.getActivitytype() == null) {
                    activityItem.setActivitytype(0L);
                }
                // voice stays null when no recording was made, and no duration is set then.
                File voice = null;
                if (dialogRecorder != null) {
                    voice = dialogRecorder.getRecorderFile();
                    activityItemTemp.setDuration((long) dialogRecorder.getDuration());
                }
                // The save result comes back through the handler messages below, not from this
                // call.
                ScheduleComponent.defaultComponent().saveScheduleActivityItem(activityItemTemp, voice, mHandler);
            }
        }
    }

    @Override
    protected VelremexHandler getHandler() {
        return new VelremexHandler(this) {
            @Override
            public void doMessage(Message msg) {
                switch (msg.what) {
                    case IMessageDefine.MSG_SCHEDULE_ACTIVITY_SAVE_SUCCEED: {
                        // On success in edit mode, the original is removed from the schedule's
                        // list (matched with contains/remove) before the saved copy is added; in
                        // create mode the copy is simply appended.
                        List<ActivityItem> list = schedule.getActivities();
                        if (mode == SCHEDULE_ITEM_MODE_EDIT && list.contains(activityItem))
                            list.remove(activityItem);
                        list.add(activityItemTemp);
                        Intent intent = getIntent();
                        // Returns result code 1 with the starting intent to the caller.
                        setResult(1, intent);
                        finish();
                        break;
                    }
                    case IMessageDefine.MSG_SCHEDULE_ACTIVITY_SAVE_FAILED: { // 保存失败
                        String error = getString(R.string.msg_save_failed);
                        // A ResultObject payload supplies the error text; otherwise the generic
                        // save-failed string is shown.
                        if (msg.obj instanceof ResultObject)
                            error = ((ResultObject) msg.obj).getContent();
                        showText(error);
                        break;
                    }
                    case 0:
                        showText(code);
                }
            }
        };
    }


    //根据类型设置场所名称
    private void setName() {
        // Pre-fills the edit dialog with the current vendor name, or an empty string when none is
        // set.
        String name = "";
        if (activityItemTemp.getVendorname() != null) {
            name = activityItemTemp.getVendorname();
        }
        String nameID = "";
        // Traffic takes its name from the fixed list of transport modes rather than free text; the
        // chosen display string itself is stored as the vendor name.
        if (activityTypeId == 2) {
            new MyDialogSelect(this, getString(R.string.select_traffic), trafficType, new OnMyItemClickListener() {
                @Override
                public void onMyItemClick(int id) {
                    labelOneContent.setText(trafficType[id]);
                    activityItemTemp.setVendorname(trafficType[id]);
                }
            }).show();
        } else {
            // Picks the dialog title by type. Case 2 is handled above, and 6 and 7 leave the title
            // empty; their name row is hidden by settingType and display.
            switch (activityTypeId) {
                case 0:
                    nameID = getString(R.string.input_eatery_name);
                    break;
                case 1:
                    nameID = getString(R.string.input_hotel_name);
                    break;
                case 2:
                    break;
                case 3:
                    nameID = getString(R.string.input_store_name);
                    break;
                case 4:
                    nameID = getString(R.string.input_place_name);
                    break;
                case 5:
                    nameID = getString(R.string.input_jingdian_name);
                    break;
                case 6:
                case 7:
                    break;
            }
            new MyDialogEdit(this, nameID,name, 1, new OnMyEditClickListener() {
                @Override
                public void onMyEditClick(String content) {
                    labelOneContent.setText(content);
                    activityItemTemp.setVendorname(content);
                }
            }).show();
        }

    }

    // 根据类型 设置场所地址
    private void setaddress() {
        // Pre-fills with the position's current name, or an empty string when the item has no
        // position yet.
        String address = "";
        if (activityItemTemp.getActivityposition() != null) {
            address = activityItemTemp.getActivityposition().getName();
        }
        String title = "";
        // Types 6 and 7 share the gathering-address title.
        switch (activityTypeId) {
            case 0:
                title = getString(R.string.input_eatery_address);
                break;
            case 1:
                title = getString(R.string.input_hotel_address);
                break;
            case 2:
                title = getString(R.string.input_traffic_route);
                break;
            case 3:
                title = getString(R.string.input_store_address);
                break;
            case 4:
                title = getString(R.string.input_place_address);
                break;
            case 5:
                title = getString(R.string.input_jingdian_address);
                break;
            case 6:
                title = getString(R.string.input_gather_address);
                break;
            case 7:
                title = getString(R.string.input_gather_address);
                break;
        }
        new MyDialogEdit(this, title,address, 1, new OnMyEditClickListener() {
            @Override
            public void onMyEditClick(String content) {
                // A Position is created on first entry, and only its name is ever set here.
                if (activityItemTemp.getActivityposition() == null) {
                    activityItemTemp.setActivityposition(new Position());
                }
                labelTwoContent.setText(content);
                activityItemTemp.getActivityposition().setName(content);
            }
        }).show();
    }

}
