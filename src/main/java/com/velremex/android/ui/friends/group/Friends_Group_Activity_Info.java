/*
 * Shows one group activity passed under "_key_obj": its time, place, remark, organizer, praise
 * count and a voice button. It also lets the user praise the activity once. onCreate fills the
 * views from the passed Journey, then starts a task, through SyncTaskExecutor, that queries the
 * schedule list for the journey id with mHandler. The handler treats MSG_JOURNEY_INFO_SUCCEED as
 * the refreshed journey and updates the remark and praise state from it. The organizer comes from
 * the journey or, if absent, is fetched by id and shown when the RELOAD message arrives. A
 * successful praise sets changed, which makes onDestroy broadcast "action_reload_activities_list".
 */
package com.velremex.android.ui.friends.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.api.v2.web.service.ScheduleComponent;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Person_Info;
import com.velremex.android.widget.CirclePhotos;

public final class Friends_Group_Activity_Info extends ParentActivity {

	/**
	 * A local message code, checked in the handler alongside the IMessageDefine codes.
	 */
	protected static final int RELOAD = 0;
	private Journey journey;
	private VelremexUser user;
	private CirclePhotos circlePhoto;
	private TextView txtNick, txtTime, txtPlace, txtContent, txtPraise,txtPubTime;
	private ImageView imgPraise;
	private Button btnRecord;
	/**
	 * Stays 0 until message MSG_JOURNEY_INFO_SUCCEED delivers the real count. display() runs before that, so it first
	 * shows "0".
	 */
	private int praise;
	/**
	 * 0 means not yet praised; 1 blocks any further praise request.
	 */
	private int isPraised = 0;
	/**
	 * Set only after a successful praise; it decides whether onDestroy broadcasts a list reload.
	 */
	private boolean changed=false;
	/**
	 * True while a praise request is pending, so repeated taps do not send duplicates.
	 */
	private boolean praising = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_activity_info);
		
        journey = (Journey) findObject("_key_obj");
		// Without a journey, every later step would dereference null, so the screen closes at
		// once.
		if (journey == null) {
			finish();
			return;
		}

		setView();
		display();
		// Type 2 ignores the user id and queries the schedule list for this journey.
		reLoadUser(null, 2);
	}

	private void setView() {

        enableLeftButtonText();
        disableRightButton();
		setTitleText(journey.getTitle());

		circlePhoto = (CirclePhotos) findViewById(R.id.friend_activity_info_time_photo);
		txtNick = (TextView) findViewById(R.id.friend_activity_info_nickname);
		txtPubTime = (TextView) findViewById(R.id.friend_activity_info_publishtime);
		txtTime = (TextView) findViewById(R.id.friend_activity_info_time);
		txtPlace = (TextView) findViewById(R.id.friend_activity_info_where);
		txtContent = (TextView) findViewById(R.id.friend_activity_info_remark);
		txtPraise = (TextView) findViewById(R.id.friend_activity_info_praise_txt);
		imgPraise = (ImageView) findViewById(R.id.friend_activity_info_praise_img);
		btnRecord = (Button) findViewById(R.id.friend_group_activity_bnt_recorder);

	}

	private void showUser() {
		txtNick.setText(user.getNickname());
		mDownloader.downloadBitmap(
				ImageManager.getURLByIconKey(user.getIcon()), circlePhoto,
				R.drawable.gravatar_bg, true);
	}

	private void display() {
		txtTime.setText(DateUtils.toDateString(journey.getGooff()));
		txtPlace.setText(journey.getItinerary());
		txtContent.setText(journey.getRemark());
		user = journey.getOrganizerData();
		if (user == null) {
			reLoadUser(journey.getOrganizer(), 1);
		} else {
			showUser();
		}
		// The count is capped for display: 150 shows "99+" and 99 shows "99".
		if (this.praise > 99) {
			this.txtPraise.setText("99+");
		} else {
			this.txtPraise.setText(String.valueOf(this.praise));
		}
		// The publish-time text shows the same gooff date as txtTime.
		this.txtPubTime.setText(DateUtils.toDateString(journey.getGooff()));
		setPlayVoice(this.btnRecord, journey.getDuration());
	}

	// type 1: load the organizer's details, type 2: load the schedule list
	private void reLoadUser(final String userId, final int type) {
		SyncTaskExecutor.executeTask(new NormalSyncTask(mHandler) {
			@Override
			public void process() {
				if (type == 1) {
					// The user field is written inside the task, and RELOAD then lets the handler
					// call showUser.
					user = UserComponent.defaultComponent()
							.queryVelremexUserDetail(userId);
					if (user != null) {
						// A null result sends no message, so the nickname and photo stay unset.
						sendMessage(RELOAD);
					}
				} else if (type == 2) {
					ScheduleComponent
							.defaultComponent().queryScheduleList(
									journey.getId(), mHandler);
				}
			}
		});
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				if (msg.what == IMessageDefine.MSG_JOURNEY_INFO_SUCCEED) {
					journey = (Journey) msg.obj;
					txtContent.setText(journey.getRemark());
					isPraised = journey.getIspraise().intValue();
					// A null praise count from the reply is treated as 0.
					praise = journey.getPraise() == null ? 0 : journey.getPraise().intValue();
					// The pressed image is set only when the reply says 1; it is never switched
					// back here.
					if (isPraised == 1) {
						imgPraise.setBackgroundResource(R.drawable.vote_pressed);
					}
					if (praise > 99) {
						txtPraise.setText("99+");
					} else {
						txtPraise.setText(String.valueOf(praise));
					}
				} else if (msg.what == IMessageDefine.MSG_JOURNEY_PRAISE_SUCCEED) {
					
					// The count is raised locally instead of being reloaded, so 99 becomes 100 and
					// then shows "99+".
					praise++;
					isPraised = 1;
					imgPraise.setBackgroundResource(R.drawable.vote_pressed);
					if (praise > 99) {
						txtPraise.setText("99+");
					} else {
						txtPraise.setText(String.valueOf(praise));
					}
					changed=true;
					praising = false;
					Friends_Group_Activity_Info.this.showText(R.string.praise_success);
				} else if (msg.what == RELOAD) {
					if (user != null) {
						showUser();
					}
				} else {
					// Any other reply, such as MSG_JOURNEY_PRAISE_FAILED for a failed praise, ends the pending request.
					praising = false;
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_activity_info_time_circle:
			lookUser();
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.friend_activity_info_praise:
			praise();
			break;
		case R.id.friend_group_activity_bnt_recorder:
			if(journey!=null){
				showPlayerDialog(journey.getVoice(), journey.getDuration());
			}
			break;
		default:
			break;
		}

	}

	private void praise() {
		// A request is sent only while isPraised is 0 and no request is pending. It becomes 1 on
		// message MSG_JOURNEY_PRAISE_SUCCEED, or when message MSG_JOURNEY_INFO_SUCCEED reports it.
		if (isPraised == 0 && !praising) {
			praising = true;
			JourneyComponent.defaultComponent().praiseJourney(journey.getId(),
					mHandler);
		} else {
			showText("你已经赞过");
		}
	}

	private void lookUser() {
		// With no organizer loaded yet, the tap does nothing.
		if (user != null) {
			Intent intent = new Intent();
			intent.putExtra("_key_account", user.getUsername());
			intent.setClass(this, JourneyActivity_Person_Info.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(changed){
			sendBroadcast(new Intent("action_reload_activities_list"));
		}
	}

}
