/*
 * Edits one day of a journey schedule. onCreate reads the schedule, the full schedule list and the
 * row index through MemoryUtil and fills the departure, destination and date rows. When the index
 * is 0 it greys out and locks the departure and date rows. The place rows hand a region object to
 * ChooseDesActivity, and the date picker is given timeTxt, so the chosen date lives only in that
 * label until "完成" parses it back. Saving checks that both places and the date are set and that no
 * other schedule uses the date. It then copies the region fields onto the schedule and sends it to
 * JourneyComponent, whose reply reaches the handler, which broadcasts the change and finishes.
 */
package com.velremex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.bean.Schedule;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DatePickerDialogUtils;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 日程安排编辑 界面
 *
 * @描述: 日程安排编辑 界面
 */
@InjectLayout(layout = R.layout.ac_schedule_edite_layout)
public class ScheduleEditeActivity extends AppFlowActivity {
    /**
     * MemoryUtil keys the caller must fill before starting this screen; onCreate dereferences the
     * schedule and the list with no null check, and reads the index with findInteger.
     */
    public static final String KEY_SCHEDULE_OBJECT = "_key_schedule_object";
    public static final String KEY_SCHEDULE_LIST = "_key_schedule_list";
    public static final String KEY_SCHEDULE_INDEX = "_key_schedule_index";
    /**
     * Each row reuses the child ids input_item_title and input_item_content, so the parent
     * attribute picks which row's child is bound.
     */
    @InjectView(id = R.id.journey_schedule_dep_layout, onClick = "this")
    private RelativeLayout depLayout;
    @InjectView(id = R.id.input_item_content, parent = "depLayout")
    private TextView depTxt;
    @InjectView(id = R.id.input_item_title, parent = "depLayout")
    private TextView depTitle;
    @InjectView(id = R.id.dep_input_item_arrow)
    private ImageView depArrow;

    @InjectView(id = R.id.journey_schedule_des_layout, onClick = "this")
    private RelativeLayout desLayout;
    @InjectView(id = R.id.input_item_content, parent = "desLayout")
    private TextView desTxt;
    @InjectView(id = R.id.des_input_item_arrow)
    private ImageView desArrow;

    @InjectView(id = R.id.journey_schedule_time_layout, onClick = "this")
    private RelativeLayout timeLayout;
    @InjectView(id = R.id.input_item_content, parent = "timeLayout")
    private TextView timeTxt;
    @InjectView(id = R.id.input_item_title, parent = "timeLayout")
    private TextView timeTitle;
    @InjectView(id = R.id.time_input_item_arrow, parent = "timeLayout")
    private ImageView timeArrow;

    /**
     * One request code serves both place rows; onActivityResult refreshes both labels, so it never
     * needs to tell them apart.
     */
    static final int RESULT_CODE_CHOOSE_PLACE = 3;

    /**
     * 要修改的schedule
     */
    private Schedule mSchedule;

    /**
     * 全部的schedule
     */
    private List<Schedule> scheduleList;

    /**
     * 最小时间
     */
    private Date minDate;

    /**
     * 日程安排当前处于列表里面的索引值
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);

        // 头部框
        this.enableLeftButton();
        this.setTitleText("添加新的一天");
        this.enableRightButtonText("完成");
        this.setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

        // 初始化schedule对象
        mSchedule = (Schedule) MemoryUtil.findObject(KEY_SCHEDULE_OBJECT);
        scheduleList = (List<Schedule>) MemoryUtil.findObject(KEY_SCHEDULE_LIST);
        // The first schedule's date is the lower bound handed to the date picker, and get(0) needs
        // the list to hold at least one entry.
        minDate = scheduleList.get(0).getOfDate();
        index = findInteger(KEY_SCHEDULE_INDEX);

        // 初始化界面
        this.depTxt.setText(mSchedule.getDepRegion().getDetailAddress());
        this.desTxt.setText(mSchedule.getDesRegion().getDetailAddress());
        this.timeTxt.setText(DateUtils.toDateString(mSchedule.getOfDate(), "yyyy-MM-dd"));

        // 如果索引大于0，表示是从第一天之后才能编辑
        if (index <= 0) {
            // Index 0 is the first day: its departure and date are fixed, and onClick ignores taps
            // on those rows unless index > 0, so here they are only styled as hints with their
            // arrows hidden.
            depArrow.setVisibility(View.INVISIBLE);
            timeArrow.setVisibility(View.INVISIBLE);
            depTitle.setTextColor(getResources().getColor(R.color.text_hint_color));
            depTxt.setTextColor(getResources().getColor(R.color.text_hint_color));
            timeTxt.setTextColor(getResources().getColor(R.color.text_hint_color));
            timeTitle.setTextColor(getResources().getColor(R.color.text_hint_color));
        }

        // 如果是编辑
        if (mSchedule.getId() > 0) {
            // An id above 0 marks a stored schedule, and the same test later picks updateSchedule
            // over addJourneySchedule.
            this.setTitleText("编辑日程安排");
        }

        // 如果是第一天，并且没有设置目的地，直接先设置目的地
        if (index == 0 && StringUtils.isEmpty(mSchedule.getDesRegion().getDetailAddress())) {
            // A first day with no destination opens the chooser at once, since that is the only
            // place the user can change on this row.
            goDesRegion();
        }
    }

    /**
     * 跳转到选择目的地页面
     */
    private void goDesRegion() {
        // The chooser gets mSchedule's own region object under "_key_region_object", and
        // onActivityResult redisplays from that object, not from the returned Intent.
        MemoryUtil.putObject("_key_region_object", mSchedule.getDesRegion());
        Intent it = new Intent();
        it.setClass(this, ChooseDesActivity.class);
        startActivityWithAnim(it, RESULT_CODE_CHOOSE_PLACE);
    }

    @Override
    public void onClick(View v) {
        Date date;
        switch (v.getId()) {
            case R.id.journey_schedule_dep_layout: // 出发地
                // Same hand-off as goDesRegion, but with the departure region, and only for days
                // after the first.
                if (index > 0) {
                    MemoryUtil.putObject("_key_region_object", mSchedule.getDepRegion());
                    Intent mIntent = new Intent();
                    mIntent.setClass(this, ChooseDesActivity.class);
                    startActivityWithAnim(mIntent, RESULT_CODE_CHOOSE_PLACE);
                }
                break;
            case R.id.journey_schedule_des_layout: // 目的地
                goDesRegion();
                break;
            case R.id.journey_schedule_time_layout:// 出发时间
                if (index > 0) {
                    date = mSchedule.getOfDate();
                    if (date == null) {
                        // With no date yet, the picker opens on the current time.
                        date = DateUtils.getCurrtentTimes();
                    }
                    // The picked date is written into timeTxt, not into mSchedule; the save branch
                    // reads it back from that label.
                    DatePickerDialogUtils.setFutureDateDialog(this, timeTxt, date, minDate);
                }
                break;
            case R.id.head_top_bar_left:
                this.finishWithAnim();
                break;
            case R.id.head_top_bar_right:
                // The label holds "yyyy-MM-dd" text, set in onCreate or by the picker.
                String timeStrs = timeTxt.getText().toString().trim();
                if (StringUtils.isEmpty(mSchedule.getDepRegion().getDetailAddress())) {
                    this.showShortToast("请输入出发地");
                } else if (StringUtils.isEmpty(mSchedule.getDesRegion().getDetailAddress())) {
                    this.showShortToast("请输入目的地");
                } else {
                    // A label that cannot be parsed gives null, which blocks the save with a
                    // toast.
                    date = DateUtils.toDate(timeStrs, "yyyy-MM-dd");
                    if (date == null) {
                        this.showShortToast("出发时间不能为空");
                        return;
                    }

                    // 查询是否存在相同的时间
                    if (scheduleList != null) {
                        // A new schedule (id < 0) is checked against every entry. Otherwise
                        // entries with the same id are skipped, so an edited day does not clash
                        // with its own stored date. Example: editing id 7 in a list with ids 5 and
                        // 7 compares only against id 5.
                        Iterator<Schedule> iter = scheduleList.iterator();
                        while (iter.hasNext()) {
                            Schedule itemSchedule = iter.next();
                            if (mSchedule.getId() < 0) {
                                if (DateUtils.toDateString(itemSchedule.getOfDate()).equals(timeStrs)) {
                                    this.showShortToast("不能有两个相同的日期");
                                    return;
                                }
                            } else if (mSchedule.getId() != itemSchedule.getId()) {
                                if (DateUtils.toDateString(itemSchedule.getOfDate()).equals(timeStrs)) {
                                    this.showShortToast("不能有两个相同的日期");
                                    return;
                                }
                            }
                        }
                    }

                    // 更新schedule对象
                    mSchedule.setOfDate(date);
                    mSchedule.setDepCityName(mSchedule.getDepRegion().getCityName());
                    mSchedule.setDepDistrictName(mSchedule.getDepRegion().getDistrictName());
                    mSchedule.setDepDetailAddress(mSchedule.getDepRegion().getDetailAddress());
                    mSchedule.setDesCityName(mSchedule.getDesRegion().getCityName());
                    mSchedule.setDesDistrictName(mSchedule.getDesRegion().getDistrictName());
                    mSchedule.setDesDetailAddress(mSchedule.getDesRegion().getDetailAddress());

                    // The reply comes back as a message on mHandler, handled in getAppHandler.
                    if (mSchedule.getId() > 0) {
                        JourneyComponent.defaultComponent().updateSchedule(mSchedule, mHandler);
                    } else {
                        JourneyComponent.defaultComponent().addJourneySchedule(mSchedule, mHandler);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected AppHandler getAppHandler() {
        // Both success codes broadcast "action_journey_schedule_change", return RESULT_OK and
        // close. Both failure codes only show a toast and leave the screen open, so the user can
        // try again.
        return new AppHandler(this) {
            @Override
            public void disposeMessage(Message msg) {
                switch (msg.what) {
                    case IMessageDefine.MSG_JOURNEY_SCHEDULE_SAVE_SUCCEED:
                    case IMessageDefine.MSG_PROPERTY_SAVE_SUCCEED:
                        sendBroadcast(new Intent("action_journey_schedule_change"));
                        setResult(Activity.RESULT_OK);
                        finishWithAnim();
                        break;
                    case IMessageDefine.MSG_JOURNEY_SCHEDULE_SAVE_FAILED:
                    case IMessageDefine.MSG_PROPERTY_SAVE_FAILED:
                        showShortToast("日程安排保存失败");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the labels as they were.
        if (requestCode == RESULT_CODE_CHOOSE_PLACE && resultCode == Activity.RESULT_OK) {
            depTxt.setText(mSchedule.getDepRegion().getDetailAddress());
            desTxt.setText(mSchedule.getDesRegion().getDetailAddress());
        }
    }

}
