/*
 * Shows one notice passed under "_key_obj": its author name, publish time, content and a voice
 * play button, and finishes at once if no notice arrives. When the notice has no title, the
 * author's nickname is fetched on a background task and stored as the title, and a RELOAD message
 * makes mHandler put it into the name field.
 */
package com.velremex.android.ui.friends;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

public class Friends_Travel_Group_Publish_Look extends ParentActivity{
	private XMPPNotice notice;
	private TextView txtName;
	private TextView txtTime;
	private TextView txtContent;
	private Button btnPlay;
	/**
	 * Message code the nickname lookup sends to mHandler once the title is set.
	 */
	protected static final int RELOAD = 0x67;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_friends_travel_group_publish_look);
		notice = (XMPPNotice) findObject("_key_obj");
		if(notice == null){
			showText("查询出错!");
			finish();
			return;
		}
		setView();
	}
	private void setView() {
		txtName = (TextView) findViewById(R.id.friend_travel_group_publish_look_name);
		txtTime = (TextView) findViewById(R.id.friend_travel_group_publish_look_time);
		txtContent = (TextView) findViewById(R.id.friend_travel_group_publish_look_content);
		btnPlay = (Button) findViewById(R.id.friend_travel_group_publish_look_playvoice);
		
		this.enableLeftButtonText();
		this.disableRightButton();
		this.setTitleText("查看公告");
		
		if(TextUtils.isEmpty(notice.getTitle())){
			// The author id is used as the user id to look up; the name field keeps its layout
			// text until the lookup answers.
			reLoadNotice(notice.getAuthor());
		}else{
			txtName.setText(notice.getTitle());
		}
		// A null publish time shows the fallback text instead of a formatted time.
		txtTime.setText(notice.getPubtime()==null? "未知": VelremexUtils.getPublishFrontTime(notice.getPubtime()));
		txtContent.setText(notice.getContent());
		
		setPlayVoice(btnPlay, notice.getDuration());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_travel_group_publish_look_playvoice:
			if(notice!=null)
				showPlayerDialog(notice.getVoicekey(), notice.getDuration());
			break;
		case R.id.head_top_bar_left:
			finish();
			break;
		} 
	}
	private void reLoadNotice(final String userId){
		SyncTaskExecutor.executeTask(new NormalSyncTask(mHandler) {
			@Override
			public void process() {
				// Runs off the main thread; a null result sends no message and leaves the name
				// unset. setTitle changes the shared notice object that the handler then reads.
				VelremexUser vcard = UserComponent.defaultComponent().queryVelremexUserDetail(userId);
				if(vcard!=null){
					notice.setTitle(vcard.getNickname());
					sendMessage(RELOAD);
				}
			}
		});
	}
	
	/**
	 * This field is set when the activity object is built, before onCreate, so it already exists
	 * when reLoadNotice passes it to the task; it is the handler this class's own code refers to
	 * as mHandler.
	 */
	VelremexHandler mHandler = new VelremexHandler(this){
		@Override
		public void doMessage(Message msg) {
			if(msg.what == RELOAD){
				txtName.setText(notice.getTitle());
			}
		}
	};
}
