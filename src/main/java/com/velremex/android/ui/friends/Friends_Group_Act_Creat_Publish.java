/*
 * Lets the user write a group announcement. onCreate takes the group stored under "_key_group_obj"
 * in CommonObject and edits a clone of it. The right title-bar button hands that clone and
 * mHandler to the edit fragment's saveGroupPublish. On the success message the handler copies the
 * clone's subject back onto the shared group, sets result code 1 and closes. On the failure
 * message it shows the server text when one is attached.
 */
package com.velremex.android.ui.friends;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.group.Friends_Group_Publish_Edit_Fragment;

/**
 * @description 创建群公告
 */
public final class Friends_Group_Act_Creat_Publish extends ParentActivity {

	
	private Friends_Group_Publish_Edit_Fragment publishLayout;
	
	private VelremexGroup group;
	private VelremexGroup newGroup;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_friends_group_publish_create);
		enableLeftButtonText();
		enableRightButtonText("创建");
		setTitleText("创建公告");
		
		group = (VelremexGroup) CommonObject.findObject("_key_group_obj");
		// 检验数据是否正确
		if (group == null) {
			// With no group, the message is shown and the screen closes; newGroup and publishLayout stay null.
			this.showText("参数错误");
			finish();
		} else {
			// Edits go to a clone, so the shared group object changes only after the success
			// message arrives.
			newGroup = group.clone();
			publishLayout = (Friends_Group_Publish_Edit_Fragment) this.findViewById(R.id.group_activity_create_publish);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			// The fragment fills newGroup and reports back through mHandler with one of the two
			// messages handled below.
			publishLayout.saveGroupPublish(newGroup, mHandler);
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {
			
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_GROUP_ADD_PULISH_SUCCEED:
					showText("创建成功");
					// Only the subject is copied back; any other field changed on the clone stays
					// off the original.
					group.setSubject(newGroup.getSubject());
					setResult(1, getIntent());
					finish();
					break;
				case IMessageDefine.MSG_GROUP_ADD_PULISH_FAILED:
					// Kept as the message when msg.obj is not a ResultObject, for example when it
					// is null.
					String error = "创建活动失败";
					
					if (msg.obj instanceof ResultObject) {
						ResultObject result = (ResultObject) msg.obj;
						error = result.getContent();
					}
					showText(error);
					break;
				default:
					break;
				}
			}
		};
	}
}
