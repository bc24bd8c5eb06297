/*
 * Edits one schedule activity (name, time and description) handed over through MemoryUtil under
 * KEY_SCHEDULE_ITEM_OBJECT. An item with a positive id counts as existing, and its fields are
 * prefilled. Tapping the time row opens a time picker that writes into timeContent. The right
 * header button checks name and time, writes them back into the same object and asks
 * JourneyComponent to save it. On success the object is stored under KEY_SCHEDULE_ITEM_OUT_OBJECT,
 * RESULT_OK is set and the screen closes.
 */
package com.velremex.android.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.view.InputLayout;
import com.velremex.bean.ScheduleActivity;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DatePickerDialogUtils;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.Date;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/***
 * 活动行程输入
 */
@InjectLayout(layout = R.layout.ac_journey_schedule_detail_edit_layout)
public class JourneyScheduleItemActivity extends AppInputActivity {

	public static final String KEY_SCHEDULE_ITEM_OBJECT = "_key_schedule_item_object";
	public static final String KEY_SCHEDULE_ITEM_OUT_OBJECT = "_key_schedule_item_out_object";

	@InjectView(id = R.id.activity_schedule_create_activity_name)
	private InputLayout acName;
	@InjectView(id = R.id.activity_schedule_create_activity_time, onClick = "this")
	private RelativeLayout acTime;
	@InjectView(id = R.id.activity_schedule_create_activity_des)
	private InputLayout acDes;

	@InjectView(id = R.id.input_item_title, parent = "acTime")
	private TextView timeTitle;
	@InjectView(id = R.id.input_item_content, parent = "acTime")
	private TextView timeContent;

	private ScheduleActivity mScheduleItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		setTitleText("添加日程活动");
		enableLeftButton();
		enableRightButtonText("完成");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

		timeTitle.setText("活动时间");
		timeTitle.setTextColor(getResources().getColor(
				R.color.create_must_input_color));

		mScheduleItem = (ScheduleActivity) MemoryUtil
				.findObject(KEY_SCHEDULE_ITEM_OBJECT);
		// Cleared on entry so the out key only ever holds an item saved by this screen.
		MemoryUtil.remove(KEY_SCHEDULE_ITEM_OUT_OBJECT);

		// Throws if nothing was stored under the in key. An id of zero or below marks a new item.
		if (mScheduleItem.getId() > 0) {
			setTitleText("修改日程活动");
			acName.setContentText(mScheduleItem.getTitle(), null);
			acDes.setContentText(mScheduleItem.getDescribe(), null);
			// Only hours and minutes are shown, and that text is all that gets parsed back on
			// save.
			timeContent.setText(DateUtils.toDateString(
					mScheduleItem.getBeginTime(), "HH:mm"));
		}

		loadInputLayout(acName, acDes);
		acName.setContentHint("请输入活动名称");
		acDes.setContentHint("请给你的活动做个简单的介绍吧!");
		timeContent.setHint("请选择活动时间");

	}

	@Override
	public boolean onInputFinish(int inputId, String text) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			this.finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			if (mScheduleItem == null)
				break;
			String title = acName.getContentText();
			// getText does not return hints, so a time that was never picked reads as empty.
			String time = timeContent.getText().toString().trim();
			String des = acDes.getContentText();

			if (StringUtils.isEmpty(title)) {
				showShortToast("请输入活动名称");
			} else if (StringUtils.isEmpty(time)) {
				showShortToast("请选择活动时间");
			} else {
				mScheduleItem.setTitle(title);
				mScheduleItem.setDescribe(des);

				// The begin time keeps only what the HH:mm text carries.
				mScheduleItem.setBeginTime(DateUtils.toDate(time, "HH:mm"));

				JourneyComponent.defaultComponent().addScheduleItem(
						mScheduleItem, mHandler);
			}
			break;
		case R.id.activity_schedule_create_activity_time:
			// The picker starts at the item's begin time, or the current time when it has none.
			// For example, an existing item that begins at 14:30 opens at 14:30.
			Date time_begin = null;
			if (mScheduleItem != null) {
				time_begin = mScheduleItem.getBeginTime();
			}
			time_begin = time_begin == null ? DateUtils.getCurrtentTimes()
					: time_begin;
			// New items start the picker at 08:00
			if (mScheduleItem.getId() <= 0) {
				time_begin = new Date(2014, 1, 1, 8, 0);
			}
			DatePickerDialogUtils
					.setTimeDialog(this, timeContent, time_begin);
			break;
		}
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_JOURNEY_SCHEDULE_ITEM_SAVE_SUCCEED: {

					// Publishes the edited item under the out key for the caller to read.
					MemoryUtil.putObject(KEY_SCHEDULE_ITEM_OUT_OBJECT,
							mScheduleItem);
					setResult(RESULT_OK);
					// Closes with a plain finish rather than the exit animation.
					finish();
					break;
				}
				case IMessageDefine.MSG_JOURNEY_SCHEDULE_ITEM_SAVE_FAILED: {
					showShortToast("日程活动保存失败!");
					break;
				}
				default:
					break;
				}
			}
		};
	}
}
