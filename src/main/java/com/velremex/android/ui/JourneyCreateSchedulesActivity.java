/*
 * Second step of journey creation: loads the journey's schedules from the server, shows them
 * through inherited helpers, checks them, and then moves on to JourneyCreatePublishActivity.
 * onCreate reads the journey id and a cached Journey and starts the schedule query. The handler
 * appends the result to allSchedules and renders it. The next button checks day one and that some
 * day has an activity. It then passes the journey's photo ids as string extras and its ImageBean
 * list through MemoryUtil.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.Schedule;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 创建行程 填写日程安排
 * 
 */

@InjectLayout(layout = R.layout.ac_journey_basic_schedule_layout)
public class JourneyCreateSchedulesActivity extends
		AppScheduleItemEditActivity {

	
	/**
	 * Message code for the guide popup case in the handler, chosen so it does not clash with
	 * IMessageDefine codes.
	 */
	private static final int  POPUPWINDOW=3001;
	private int mJourneyId;
	private Journey journey;
	@InjectView(id = R.id.schedule_head)
	private RelativeLayout  headLayout;
	
	@InjectView(id = R.id.schedule_container_layout)
	private LinearLayout scheduleContainer;
	private List<Schedule> allSchedules = new ArrayList<Schedule>();

	private PopupWindow popupWindow;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText(R.string.schude_arrange);
		enableRightButtonText(R.string.bnt_next);
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		
		// Cleared before the query because query results are appended, not assigned.
		allSchedules.clear();
		mJourneyId = findInteger("_key_Journey_id");
		// Cached Journey whose photos are handed to the publish screen; the next button uses it.
		journey=(Journey) findObject("_key_journey_obj");

		//----请求服务端获取所有日程安排
		JourneyComponent.defaultComponent().queryJourneySchedule(mJourneyId,
				mHandler);
		
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			if (allSchedules.isEmpty()) {
				showShortToast("请添加活动");
				return;
			}
			//-----默认第一天的出发地不能为空
			Schedule first = allSchedules.get(0);
			// Day one must have both a departure and a destination detail address before moving
			// on.
			if (StringUtils.isEmpty(first.getDepRegion().getDetailAddress())) {
				showShortToast("D1的出发地不能为空");
				return;
			}
			if (StringUtils.isEmpty(first.getDesRegion().getDetailAddress())) {
				showShortToast("请输入第一天的目的地");
				return;
			}
			//---判断是否已经有活动了
			boolean isScheduleActEmpty = true;
			for (Schedule item : allSchedules) {
				if(item.getActivities()!=null && item.getActivities().size() !=0){
					isScheduleActEmpty = false;
				}
			}
			if(isScheduleActEmpty){
				showShortToast("请添加活动");
				return;
			}
			showShortToast("已保存到我的行程");
			// Photo ids go as string extras, and the full ImageBean list is cached under
			// _key_photos_input_obj; the publish screen reads both.
			ArrayList<String> list = new ArrayList<String>();
			for (ImageBean item : journey.getPhotos()) {
				list.add(String.valueOf(item.getFileId()));
			}
			MemoryUtil.putObject("_key_photos_input_obj", journey.getPhotos());
			Intent intent = new Intent();
			intent.setClass(this, JourneyCreatePublishActivity.class);
			intent.putStringArrayListExtra("_key_photos_input", list);
			intent.putExtra("_key_upload_id", mJourneyId);
			AppActivityManager.startActivityWithAnim(this, intent);
			break;

		case R.id.bnt_add_new_schedule_layout:// 新增加日程安排
			// mList comes from the parent class; only an exact count of 30 blocks adding another
			// day.
			if(mList.size()==30){
				showShortToast("最多只能添加30天的日程安排");
			}else{
				insertNewSchedule(mJourneyId);
			}
			break;
		case R.id.activity_journey_create_activity_time:// 活动时间
			Toast.makeText(JourneyCreateSchedulesActivity.this, "活动时间",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
	

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@SuppressWarnings({ "unchecked", "deprecation", "unused" })
			@Override
			public void disposeMessage(Message msg) {

				Intent intent = null;
				switch (msg.what) {
				case POPUPWINDOW:
					TextView textView = new TextView(JourneyCreateSchedulesActivity.this);

					textView.setText("填写完整的日程安排，让行程更丰富!");
					textView.setTextColor(Color.WHITE);
					textView.setBackgroundColor(getResources().getColor(
							R.color.guide_bg));

					textView.setGravity(Gravity.CENTER);
					// Full-screen-wide hint shown under the header and dismissed after 3000 ms;
					// any exception while dismissing is printed, not rethrown.
					popupWindow = new PopupWindow(textView,
							VelremexConfig.SCREEN_WIDTH, getResources()
									.getDimensionPixelOffset(
											R.dimen.popwindow_prompt_height));

					popupWindow.showAsDropDown(headLayout, 0, 0);

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							try {
								if (timer != null) {
									timer.cancel();
								}
								popupWindow.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}


						}
					}, 3000);
					break;
				case IMessageDefine.MSG_JOURNEY_SCHEDULE_QUERY_SUCCEED:
					ArrayList<Schedule> list = (ArrayList<Schedule>) msg.obj;
					// Appends to allSchedules and then renders through the inherited container and
					// view loaders.
					allSchedules.addAll(list);
					setScheduleContainer(allSchedules, scheduleContainer);
					loadAllScheduleView();
					break;
				case IMessageDefine.MSG_JOURNEY_SCHEDULE_SAVE_SUCCEED:
					intent = new Intent();
					intent.setClass(mContext, JourneyCreatePublishActivity.class);
					startActivityWithAnim(intent);
					break;
				case IMessageDefine.MSG_JOURNEY_SCHEDULE_SAVE_FAILED:
					showShortToast("日程安排保存失败!");
					break;
				}
			}
		};
	}

}
