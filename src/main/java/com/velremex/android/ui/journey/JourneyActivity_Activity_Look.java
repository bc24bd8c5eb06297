/*
 * Shows one read-only entry of a journey schedule. onCreate takes the ActivityItem stored in
 * CommonObject under "_key_object_schedule_activity". setView then binds the widgets and builds
 * the localized type labels, and display fills them from the item. The handler can swap in a newer
 * item from a query message and redraw. Opening the edit screen and getting result code 1 back
 * sets updateCode, and leaving by the back key or the left bar button then returns
 * RESULT_CODE_EDIT so the caller knows the entry changed.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Position;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.map.LocationMapActivity;

import java.util.Date;

/**
 * @ClassName: JourneyActivity_Activity_Look
 * @description 查看行程安排中的一条安排
 */
public final class JourneyActivity_Activity_Look extends FlowActivity {
    /**
     * Item being shown; if nothing was stored under the key it stays null, display leaves every
     * field blank and the play button does nothing.
     */
    private ActivityItem activityItem;
    private TextView contentTxt;
    private TextView typeTxt;
    private TextView timeTxt;
    private TextView remindTxt;
    private TextView describleTxt;
    private TextView placeTxt;
    private TextView addressTxt;
    private TextView placeName;
    private TextView placeNameTxt;
    private LinearLayout placeNamelayout;
    private Button bntPlay;
    private int code;
    /**
     * Set to RESULT_CODE_EDIT once the edit screen reports a change; reset to 0 in onCreate and
     * read when leaving the screen.
     */
    private int updateCode;
    /**
     * Activity type taken from the item and used as the index into activityTypes, placess and
     * placeNames.
     */
    private int type;
    public static final int RESULT_CODE_EDIT = 1;
    /**
     * Name labels exist for types 0 to 5 only; display hides the name row for types 6 and 7, so
     * those never index this array.
     */
    private String[] placeNames = { "餐馆名称", "宾馆名称", "交通类型", "店面名称", "场所名称", "景点名称" };
    /**
     * Address labels for all eight types 0 to 7, in the same order as activityTypes.
     */
    private String[] placess = { "餐馆地址", "宾馆地址", "路线", "店面地址", "场所地址", "景点地址", "集合地址", "地址" };
    private String[] activityTypes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_activity_look);
        updateCode = 0;
        // Read before setView, because setView uses the item for the voice duration and display
        // reads it to fill the fields.
        activityItem = (ActivityItem)CommonObject.findObject("_key_object_schedule_activity");
        setView();
    }

    private void setView() {
        enableLeftButtonText();
        disableRightButton();
        setTitleText(R.string.activity_look);
        contentTxt = (TextView) findViewById(R.id.activity_journey_activity_look_content);
        typeTxt = (TextView) findViewById(R.id.activity_journey_activity_look_type);
        timeTxt = (TextView) findViewById(R.id.activity_journey_activity_look_time);
        remindTxt = (TextView) findViewById(R.id.activity_journey_activity_look_rtime);
        describleTxt = (TextView) findViewById(R.id.activity_journey_activity_look_describe);
        placeTxt = (TextView) findViewById(R.id.activity_journey_activity_look_place_type);
        addressTxt = (TextView) findViewById(R.id.activity_journey_activity_look_place);
        placeName = (TextView) findViewById(R.id.activity_journey_activity_look_place_name);
        placeNameTxt = (TextView) findViewById(R.id.activity_journey_activity_look_place_name_txt);
        placeNamelayout = (LinearLayout) findViewById(R.id.activity_journey_activity_look_place_name_layout);

        bntPlay = (Button) findViewById(R.id.bnt_journey_look_play);
        bntPlay.setOnClickListener(this);
        // 设置语音的时间
        if (this.activityItem != null) {
            setPlayVoice(bntPlay, this.activityItem.getDuration());
        }
        // Built here because getString needs the activity's resources, and it must exist before
        // display indexes it.
        activityTypes = new String[] { getString(R.string.eat), getString(R.string.hotel),
                getString(R.string.traffic), getString(R.string.shopping), getString(R.string.fun),
                getString(R.string.look), getString(R.string.gather), getString(R.string.other) };
        display();
    }

    /**
     * Finishes the screen, first setting RESULT_CODE_EDIT with the starting intent when edit is
     * true; otherwise no result is set.
     */
    private void destoryScheduleActivityLook(boolean edit) {
        if (edit) {
            setResult(RESULT_CODE_EDIT, getIntent());
        }
        finish();
    }

    public void onClick(View v) {
        // The intent is created for every click but only the right-button case uses it,
        // retargeting it to the create screen in edit mode.
        Intent intent = new Intent(this, LocationMapActivity.class);
        switch (v.getId()) {
        case R.id.head_top_bar_left:
            destoryScheduleActivityLook((updateCode == RESULT_CODE_EDIT));
            break;
        case R.id.head_top_bar_right:
            intent.putExtra("_key_schedule_item_mode", JourneyActivity_Activity_Create.SCHEDULE_ITEM_MODE_EDIT);
            intent.setClass(this, JourneyActivity_Activity_Create.class);
            // Request code 1 is the one onActivityResult checks to record an edit.
            startActivityForResult(intent, 1);
            break;
        case R.id.bnt_journey_look_play:
            if (this.activityItem != null) {
				// A missing voice shows a notice instead of opening the player.
				if(this.activityItem.getVoice() == null){
					showText("没有语音描述");
				}else{
					showPlayerDialog(this.activityItem.getVoice(),this.activityItem.getDuration());
				}
            }
        }
    }

    private void display() {
        if (activityItem != null) {
            // 内容
            contentTxt.setText(activityItem.getContents());
            // 类型
            type = activityItem.getActivitytype().intValue();
            // type must lie in 0..7; for example type 2 shows the traffic label, "路线" as the place
            // label and "交通类型" as the name label.
            typeTxt.setText(activityTypes[type]);
            placeTxt.setText(placess[type]);
            // Types 6 and 7 (gather and other) have no place name, so the whole name row is
            // hidden.
            if (type == 6 || type == 7) {
                placeNamelayout.setVisibility(View.GONE);
            } else {
                placeNamelayout.setVisibility(View.VISIBLE);
                placeNameTxt.setText(placeNames[type]);
            }
            // 地址
            if (null != activityItem.getActivityposition()) {
            	// Runs only when the item has a position; otherwise the address text keeps what it
            	// already showed, which matters when display redraws after a query.
            	Position position = activityItem.getActivityposition();
                addressTxt.setText(position.getName());
            }
            //店面名称
            placeName.setText(activityItem.getVendorname());
            // 时间
            Date stime = activityItem.getBegintime();
            Date etime = activityItem.getEndtime();
            String beginTime = DateUtils.toDateString(stime, "HH:mm");
            String endTime = DateUtils.toDateString(etime, "HH:mm");
            // Example: begin 09:00 and end 10:30 show "09:00-10:30"; if either formatted time is
            // empty, beginTime alone is shown.
            String time = beginTime;
            if(!StringUtils.isEmpty(beginTime) && !StringUtils.isEmpty(endTime)){
                time = beginTime + "-" + endTime;
            }
            timeTxt.setText(time);
            // 提前提醒
            Long rDate = activityItem.getAdvance();
            if(rDate !=null ){
            	// The reminder time is the begin time moved back by the advance value through
            	// DateUtils.addSub; with no advance the reminder text is left as it was.
            	Date date = DateUtils.addSub(stime, -rDate.intValue());
            	remindTxt.setText(DateUtils.toDateString(date, "HH:mm"));
            }
            // 备注
            describleTxt.setText(activityItem.getRemark());
        }
    }

    @Override
    protected VelremexHandler getHandler() {
        // A new handler is built on each call; the query case replaces activityItem and reruns
        // display.
        return new VelremexHandler(this) {

            @Override
            public void doMessage(Message msg) {
            	switch (msg.what) {
				// Message MSG_SCHEDULE_ACTIVITY_QUERY_SUCCEED carries a fresh ActivityItem, and the whole view is redrawn from it.
				case IMessageDefine.MSG_SCHEDULE_ACTIVITY_QUERY_SUCCEED:
					activityItem = (ActivityItem) msg.obj;
					display();
					break;
                case 0:
                    showText(code);
				}
            }
        };
    }

    // 编辑页返回修改结果时记录已修改
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            switch (resultCode) {
            case 1:
            	// Only result code 1 for request 1 marks the entry as edited; any other result
            	// leaves updateCode untouched.
            	updateCode = RESULT_CODE_EDIT;
            	break;
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back press returns the edit flag before the default key handling runs.
            destoryScheduleActivityLook((updateCode == RESULT_CODE_EDIT));
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
