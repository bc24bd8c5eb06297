/*
 * Composes and publishes a group notice: text with a remaining-character counter, a priority of
 * "common" or "urgent", and an optional recorded voice clip. send builds an XMPPNotice from the
 * group passed under "_key_group_obj", the logged-in user and the chosen options, then hands it to
 * the IM service with mHandler. The handler from getHandler reacts to the publish result; on
 * success it broadcasts "action_recevice_notice_message" so the notice list reloads, then closes
 * this screen.
 */
package com.velremex.android.ui.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexDialogRecorder;

import java.io.File;

public class Friends_Travel_Group_Publish extends ParentActivity {
	private EditText edit;
	private TextView txt;

	private LinearLayout layNormal;
	private LinearLayout layEmgc;
	private ImageView imgNormal;
	private ImageView imgEmgc;
	private Button btnRecord;
	/**
	 * Priority sent with the notice; starts as "common" and changes only through the two option
	 * rows.
	 */
	private String type = "common";
	private VelremexGroup mVelremexGroup;
	/**
	 * Created on the first tap of the record button and reused after that; send attaches a voice
	 * clip only if it exists.
	 */
	private VelremexDialogRecorder dialogRecorder;
	private XMPPNotice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_friends_travel_group_publish);
		mVelremexGroup = (VelremexGroup) findObject("_key_group_obj");
		setView();
	}

	private void setView() {
		this.enableLeftButtonText();
		this.setTitleText("创建公告");
		this.enableRightButtonText("发布");
		edit = (EditText) findViewById(R.id.layout_friends_group_act_creat_host_publish_edit);
		txt = (TextView) findViewById(R.id.layout_friends_group_act_creat_host_publish_txt);
		layNormal = (LinearLayout) findViewById(R.id.layout_friends_group_act_creat_host_publish_normal);
		layEmgc = (LinearLayout) findViewById(R.id.layout_friends_group_act_creat_host_publish_emgc);
		imgNormal = (ImageView) findViewById(R.id.layout_friends_group_act_creat_host_publish_normal_img);
		imgEmgc = (ImageView) findViewById(R.id.layout_friends_group_act_creat_host_publish_emgc_img);
		btnRecord = (Button) findViewById(R.id.layout_friends_group_act_creat_host_publish_record_voice);

		layNormal.setVisibility(View.VISIBLE);
		layEmgc.setVisibility(View.VISIBLE);
		btnRecord.setVisibility(View.VISIBLE);
		edit.setHint("请输入行程公告");
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows 150 minus the current length, e.g. 12 characters typed gives "138"; only
				// updates when the text changes.
				txt.setText(String.valueOf(150 - edit.getText().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			send();
			break;
		case R.id.layout_friends_group_act_creat_host_publish_record_voice:
			if (dialogRecorder == null) {
				// Built once and kept; the isShowing check below stops a second show call while it
				// is already open.
				dialogRecorder = VelremexDialogRecorder.showRecorderDialog(this);
			}
			if (!dialogRecorder.isShowing())
				dialogRecorder.show();
			break;
		case R.id.layout_friends_group_act_creat_host_publish_normal:
			// The two option rows act as a radio pair: picking one sets type and swaps the check
			// images, and tapping the row already chosen does nothing.
			if (type != "common") {
				type = "common";
				imgNormal.setImageResource(R.drawable.check_select);
				imgEmgc.setImageResource(R.drawable.check_normal);
			}
			break;
		case R.id.layout_friends_group_act_creat_host_publish_emgc:
			if (type != "urgent") {
				type = "urgent";
				imgNormal.setImageResource(R.drawable.check_normal);
				imgEmgc.setImageResource(R.drawable.check_select);
			}
			break;
		}
	}

	private void send() {
		// Trimmed, so whitespace-only input counts as empty and shows a message instead of
		// sending.
		String content = edit.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			notice = new XMPPNotice();
			notice.setContent(content);
			notice.setGroupname(mVelremexGroup.getName());
			notice.setAuthor(IMAuthorizationData.getLoginInfo().getUsername());
			notice.setPriority(type);
			// Once the recorder dialog has been opened, its current file and duration are attached
			// to the notice.
			if(dialogRecorder!=null){
				File file = dialogRecorder.getRecorderFile();
				notice.setDuration(dialogRecorder.getDuration());
				notice.setVoice(file);
			}
			// The publish result is delivered to mHandler as one of the two codes handled in
			// getHandler.
			IMServiceFactory.defaultSevice().publishJourneyNotice(notice,mHandler);
		} else {
			showText("未输入");
		}
	}
	@Override
	protected VelremexHandler getHandler() {
		// Success shows a message, broadcasts the notice action and finishes; failure shows a
		// message and keeps the screen open so the user can retry; other codes are ignored.
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMDefine.IM_MSG_SEND_PUBLISH_NOTICE_SUCCEED:
					showText("发送成功！");
					sendBroadcast(new Intent("action_recevice_notice_message"));
					finish();
					break;
				case IMDefine.IM_MSG_SEND_PUBLISH_NOTICE_FAILED:
					showText("发送失败！");
					break;
				}
			}
		};
	}
}
