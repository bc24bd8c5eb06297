/*
 * Runs the edit screen for an existing group activity (a Journey). onCreate takes the Journey
 * stored under "_key_obj" and hands it to the embedded edit view in mode 2, which fills the form
 * from it. The save button asks that view to send an update, with replies going to this activity's
 * handler. On success the handler copies the returned fields into the loaded Journey, broadcasts
 * "action_reload_activities_list" and closes the screen. On failure it only shows a message.
 */
package com.velremex.android.ui.friends.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.velremex.android.api.Journey;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public final class Friends_Group_Activity_Edit extends ParentActivity implements
		View.OnClickListener {
	private Journey mJourney;
	private Friends_Group_Activity_Edit_Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_group_act_creat_host);
		
        mJourney = (Journey) CommonObject.findObject("_key_obj");
        
        enableLeftButtonText();
        enableRightButtonText("保存");
        setTitleText("编辑活动");
        
        // The edit "fragment" is a view declared in this layout, so it is found with findViewById
        // and cast. It must exist before loadGroupActivity is called.
        fragment = (Friends_Group_Activity_Edit_Fragment) findViewById(R.id.activity_friend_group_act_creat_host_activity);
        // mode 2: edit an existing activity
        fragment.loadGroupActivity(2, mJourney);
        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			// The fragment sends the save. The result comes back to the handler below as message
			// MSG_GROUP_ACTIVITY_ITEM_UPDATE_SUCCEED or MSG_GROUP_ACTIVITY_ITEM_UPDATE_FAILED.
			fragment.updateGroupActivityItem(mHandler);
			break;
		}

	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_UPDATE_SUCCEED:
					Friends_Group_Activity_Edit.this.showText("保存成功");
					// The reply's fields are copied into the existing mJourney object, and the
					// reference itself is not replaced. Fields the clone also changed but that are
					// not listed here, such as state, type and organizer, are not copied back.
					Journey journey = (Journey) msg.obj;
					mJourney.setTitle(journey.getTitle());
					mJourney.setGooff(journey.getGooff());
					mJourney.setItinerary(journey.getItinerary());
					mJourney.setRemark(journey.getRemark());
					mJourney.setDuration(journey.getDuration());
					mJourney.setVoice(journey.getVoice());
					Intent intent=new Intent("action_reload_activities_list");

					sendBroadcast(intent);
					finish();
					break;
				case IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_UPDATE_FAILED:
					Friends_Group_Activity_Edit.this.showText("保存失败");
					break;
				}
			}
		};
	}

}
