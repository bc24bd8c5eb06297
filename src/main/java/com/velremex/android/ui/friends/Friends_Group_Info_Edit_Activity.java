/*
 * Edits the name and description of an existing permanent group and can attach a new voice
 * recording. onCreate takes the group from CommonObject, clones it and fills the two fields. The
 * save button writes the edits into the clone and sends it to updateStableGroup with no image.
 * Only when the handler from getHandler gets the success message are the edited values copied back
 * onto the original object, after which the page closes and a reload broadcast is sent.
 */
package com.velremex.android.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;

/**
 * 群信息页面
 */
public final class Friends_Group_Info_Edit_Activity extends
		ParentActivity {

	/**
	 * Object shared with the previous page; changed in place only after a successful save.
	 */
	VelremexGroup group;
	EditText groupNickname;
	EditText groupDescription;
	VelremexDialogRecorder dialogRecorder;// 语音录制器
	/**
	 * Working copy that collects edits, so a failed save leaves group unchanged.
	 */
	VelremexGroup newGroup;
	/**
	 * Voice file for the current save, reassigned on every save press.
	 */
	File voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_group_info_layout);
		enableLeftButtonText();
		enableRightButtonText("保存");
		setTitleText("群信息");
		// The group is handed over by the previous page through CommonObject under
		// "_key_group_obj"; without it, the page closes after the message.
		group = (VelremexGroup) CommonObject.findObject("_key_group_obj");
		// 从上一个页面中获取传过来的群对象
		if (group == null) {
			showText("参数错误");
			finish();
			return;
		}
		newGroup = group.clone();
		groupNickname = (EditText) findViewById(R.id.activity_friends_group_modify_name);
		groupDescription = (EditText) findViewById(R.id.activity_friends_group_modify_introduce);
		groupNickname.setText(newGroup.getNaturalname());
		groupDescription.setText(newGroup.getDescription());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			// Both fields are trimmed, so a name of spaces alone counts as empty.
			String groupNick = groupNickname.getText().toString().trim();
			String groupDesp = groupDescription.getText().toString().trim();
			if (StringUtils.isEmpty(groupNick)) {
				showText("群昵称不能为空");
				return;
			}
			// An empty description keeps the clone's existing one, so the description cannot be
			// cleared here.
			if (!StringUtils.isEmpty(groupDesp)) {
				newGroup.setDescription(groupDesp);
			}
			newGroup.setNaturalname(groupNick);
			//声音
			if(dialogRecorder!=null){
				// With no recorder opened, no voice is sent and the duration stays as cloned.
				voice = dialogRecorder.getRecorderFile();
			}else{
				voice = null;
			}
			if (voice != null) {
				newGroup.setDuration(dialogRecorder.getDuration());
			}
			// The image argument is null, so this screen never changes the group picture.
			IMServiceFactory.defaultSevice().updateStableGroup(newGroup, null, voice, mHandler);
			break;
		case R.id.friend_group_activity_bnt_recorder:// 录音
			if (dialogRecorder == null) {
				dialogRecorder = VelremexDialogRecorder.showRecorderDialog(this);
			}
			if (!dialogRecorder.isShowing()) {
				dialogRecorder.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected VelremexHandler getHandler() {
		return new VelremexHandler(this) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMDefine.IM_MSG_UPDATE_STABLE_GROUP_SUCCEED:// 修改成功
					showText("修改成功");
					// Writing onto group, the object handed over through CommonObject, lets the
					// previous page see the saved values.
					group.setNaturalname(newGroup.getNaturalname());// 群昵称
					group.setDescription(newGroup.getDescription());// 群描述
					group.setDuration(newGroup.getDuration());
					group.setVoice(newGroup.getVoice());
					finish();
					sendBroadcast(new Intent(
							"action_reload_permanent_group"));
					break;
				case IMDefine.IM_MSG_UPDATE_STABLE_GROUP_FAILED:// 修改失败
					showText("修改失败");
					break;
				default:
					break;
				}
			}
		};
	}
}
