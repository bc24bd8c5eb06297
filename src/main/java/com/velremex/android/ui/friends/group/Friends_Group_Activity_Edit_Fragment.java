/*
 * A custom view that inflates the create/edit form for a group activity and collects its title,
 * place, time, remark and an optional voice recording. loadGroupActivity selects the mode: mode 1
 * starts a blank Journey, and mode 2 keeps the given Journey and fills the form from it.
 * saveGroupActivityItem builds a fresh Journey for a named group and sends it through
 * JourneyComponent. updateGroupActivityItem applies the form to a clone of the loaded Journey and
 * sends it through VelremexGroupComponent. Both read the form at call time, reject an empty title,
 * and report results only to the handler the caller passes.
 */
package com.velremex.android.ui.friends.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.api.v2.web.service.VelremexGroupComponent;
import com.velremex.android.common.DialogUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.widget.MyDialogEdit;
import com.velremex.android.widget.OnMyEditClickListener;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;
import java.util.Date;

public final class Friends_Group_Activity_Edit_Fragment extends
		AbstactFragment {

	private TextView mTitle;
	private TextView mWhere;
	private TextView mWhen;
	private EditText mRemark;

	/**
	 * Null until loadGroupActivity sets it; while null, updateGroupActivityItem does nothing.
	 */
	private Journey mJourney;
	/**
	 * Only 1 and 2 have an effect in loadGroupActivity; any other value leaves mJourney unchanged.
	 */
	private int mMode;
	/**
	 * Created on the first recorder tap and then reused, so the same recording is still available
	 * when saving. While null, no voice file or duration is sent.
	 */
	private VelremexDialogRecorder dialogRecorder;
	/**
	 * Start value for the date/time picker. It comes from the loaded journey in display(), or from
	 * the current time on the first tap if it is still null.
	 */
	private Date date;

	public Friends_Group_Activity_Edit_Fragment(Context context) {
		this(context, null);
	}

	public Friends_Group_Activity_Edit_Fragment(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Friends_Group_Activity_Edit_Fragment(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout must be inflated into this view before loadView, because loadView looks up
		// its children by id.
		mInflater.inflate(R.layout.layout_friends_group_act_creat, this);
		loadView();
	}

	private void loadView() {
		// One listener serves all four tappable rows and picks the action by the clicked view's
		// id.
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.friend_group_activity_title_layout:
					MyDialogEdit edit = new MyDialogEdit(
							mContext,
							mResource
									.getString(R.string.input_activity_title),
							"", 1, new OnMyEditClickListener() {
								@Override
								public void onMyEditClick(String content) {
									mTitle.setText(content);
								}
							});
					edit.show();
					break;
				case R.id.friend_group_activity_time_layout:
					if (date == null) {
						date = DateUtils.getCurrtentTimes();
					}
					// The view's context is cast to ParentActivity, so this view must be hosted by
					// one.
					DialogUtils.setDateTimeDialog(
							(ParentActivity) mContext, mWhen, date);
					break;
				case R.id.friend_group_activity_where_layout:
					MyDialogEdit edit2 = new MyDialogEdit(mContext, "请输入活动地点",
							"", 1, new OnMyEditClickListener() {

								@Override
								public void onMyEditClick(String content) {
									mWhere.setText(content);
								}
							});
					edit2.show();
					break;
				case R.id.friend_group_activity_bnt_recorder:
					if (dialogRecorder == null) {
						dialogRecorder = VelremexDialogRecorder
								.showRecorderDialog(mContext);
					}
					if (!dialogRecorder.isShowing()) {
						dialogRecorder.show();
					}
					break;
				}

			}

		};
		View title = findViewById(R.id.friend_group_activity_title_layout);
		View time = findViewById(R.id.friend_group_activity_time_layout);
		View where = findViewById(R.id.friend_group_activity_where_layout);
		Button bnt_recorder = (Button) findViewById(R.id.friend_group_activity_bnt_recorder);
		mTitle = (TextView) findViewById(R.id.friend_group_activity_title_content);
		mWhen = (TextView) findViewById(R.id.friend_group_activity_time_content);
		mWhere = (TextView) findViewById(R.id.friend_group_activity_where_content);
		mRemark = (EditText) findViewById(R.id.friend_group_activity_remark_content);
		// Default time text. If the user never picks a time, "00:00" is what ActivityDateParse
		// receives on save.
		mWhen.setText("00:00");
		title.setOnClickListener(click);
		time.setOnClickListener(click);
		where.setOnClickListener(click);
		bnt_recorder.setOnClickListener(click);

	}

	// mode 1: add a new activity, mode 2: edit the given one
	public void loadGroupActivity(int mode, Journey journey) {
		mMode = mode;
		if (mMode == 1) {
			mJourney = new Journey();
		} else if (mMode == 2) {
			mJourney = journey;
			display();
		}
	}

	public void saveGroupActivityItem(String groupname,
			VelremexHandler handler) {

		String title = mTitle.getText().toString();
		String where = mWhere.getText().toString();
		String time = mWhen.getText().toString();
		String remark = mRemark.getText().toString();
		// Checks run in order: the group name first, then the title. Only the first failure is
		// shown, and nothing is sent.
		if (StringUtils.isEmpty(groupname)) {
			showText("群不存在");
		} else if (StringUtils.isEmpty(title)) {
			showText("标题不能为空");
		} else {
			Journey journey = new Journey();
			// The time is taken from the text shown in mWhen and parsed back into a date, not read
			// from the date field.
			journey.setGooff(DateUtils.ActivityDateParse(time));
			journey.setTitle(title);
			journey.setItinerary(where);
			journey.setRemark(remark);
			// Every save and update sends the same fixed values: isopen 1, type 1, state "0".
			journey.setIsopen(1L);
			journey.setType(1L);
			journey.setState("0");
			journey.setGroupname(groupname);
			journey.setOrganizerData(IMAuthorizationData.getVelremexUser());
			File file = null;
			if (dialogRecorder != null) {
				file = dialogRecorder.getRecorderFile();//音频文件
				journey.setDuration((long)dialogRecorder.getDuration());
			}
			// The recording file may be null when the recorder was never opened.
			JourneyComponent.defaultComponent().saveJourney(journey, file, handler);
		}

	}

	public void updateGroupActivityItem(VelremexHandler handler) {
		// With no journey loaded, the call returns silently and the handler gets no message.
		if (mJourney != null) {

			String title = mTitle.getText().toString();
			String where = mWhere.getText().toString();
			String time = mWhen.getText().toString();
			String remark = mRemark.getText().toString();
			if (StringUtils.isEmpty(title)) {
				showText("标题不能为空");
			} else {
				// The changes are set on a clone, not on mJourney itself. The activity copies them
				// back only when message MSG_GROUP_ACTIVITY_ITEM_UPDATE_SUCCEED arrives.
				Journey journey = mJourney.clone();
				journey.setGooff(DateUtils.ActivityDateParse(time));
				journey.setTitle(title);
				journey.setItinerary(where);
				journey.setRemark(remark);
				journey.setIsopen(1L);
				journey.setType(1L);
				journey.setState("0");
				journey.setOrganizerData(IMAuthorizationData.getVelremexUser());
				File file = null;
				if (dialogRecorder != null) {
					file = dialogRecorder.getRecorderFile();
					journey.setDuration((long)dialogRecorder.getDuration());
				}
				VelremexGroupComponent.defaultCompnent().updateGroupActivityItem(
							journey, file, handler);

			}
		}

	}

	private void display() {
		if (mJourney != null) {
			// Keeps date in step with the loaded journey, so the picker opens on its existing
			// time.
			date = mJourney.getGooff();
			mTitle.setText(mJourney.getTitle());
			mWhere.setText(mJourney.getItinerary());
			mWhen.setText(DateUtils.toDateString(date));
			mRemark.setText(mJourney.getRemark());
		}
	}

	/**
	 * All three lifecycle hooks are empty; this view holds nothing to resume, reload or release.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onReload() {
	}

	@Override
	public void onDestory() {
	}

}
