/*
 * Screen for creating a group activity. onCreate reads the group passed under "_key_group_obj",
 * sets the header with a "创建" (create) button, and tells the edit view to start with no existing
 * item. Pressing that button has the edit view save its fields with the group name, and the result
 * comes back on mHandler. Either success message shows a toast, broadcasts
 * "action_reload_activities_list" so listening screens reload their lists, and closes the screen;
 * failures keep it open.
 */
package com.velremex.android.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.group.Friends_Group_Activity_Edit_Fragment;

/**
 * 创建群组活动界面
 * 
 */
public final class Friends_Group_Act_Creat_Host extends ParentActivity
		implements View.OnClickListener {

	private Friends_Group_Activity_Edit_Fragment view2;
	private VelremexGroup mVelremexGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_group_act_creat_host);

		mVelremexGroup = (VelremexGroup) findObject("_key_group_obj");
		enableLeftButtonText();
		enableRightButtonText("创建");
		setTitleText("创建活动");
		view2 = (Friends_Group_Activity_Edit_Fragment) findViewById(R.id.activity_friend_group_act_creat_host_activity);
		// No existing item is passed, together with the fixed mode value 1.
		view2.loadGroupActivity(1, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			// If no group object came in, the name stays null and the save is still attempted.
			String groupName = null;
			if (mVelremexGroup != null) {
				groupName = mVelremexGroup.getName();
			}
			view2.saveGroupActivityItem(groupName, mHandler);
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				// Both success codes share one branch, so either save or publish success closes
				// the screen.
				case IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED:
				case IMessageDefine.MSG_GROUP_ADD_PULISH_SUCCEED:
					Friends_Group_Act_Creat_Host.this.showText("创建成功");
					// The broadcast is sent before finish, so list screens learn of the new
					// activity even after this one closes.
					Intent intent=new Intent("action_reload_activities_list");
					sendBroadcast(intent);
					finish();
					break;
				case IMessageDefine.MSG_JOURNEY_SAVE_FAILED:
					String s = "创建失败";
					// A null or non-ResultObject payload fails instanceof, so the default "创建失败"
					// (create failed) text is shown; otherwise the server's content text replaces
					// it.
					if(msg.obj instanceof ResultObject){
						s = ((ResultObject)msg.obj).getContent();
					}
					Friends_Group_Act_Creat_Host.this.showText(s);
					break;
				// Publish failure always shows the default text, unlike a save failure.
				case IMessageDefine.MSG_GROUP_ADD_PULISH_FAILED:
					Friends_Group_Act_Creat_Host.this.showText("创建失败");
					break;
				}
			}
		};
	}
}
