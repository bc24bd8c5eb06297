/*
 * Shows the chat for one group passed in through the intent extras, and sends text, voice and
 * images to it. onCreate reads the journey flag and the group, fills a missing nickname from the
 * local group table, binds the list view to the group and registers a receiver for incoming
 * messages, clear requests and membership changes. Each send goes through IMProxyImpl and inserts
 * the returned message into the list. A static reference to the live instance lets other code
 * reach or close the chat; it is cleared in onDestroy along with the receiver.
 */
package com.velremex.android.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.my.GroupDetailActivity;
import com.velremex.bean.ImageBean;
import com.velremex.bean.VelremexGroup;
import com.velremex.db.GroupDao;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexPlayer;
import com.velremex.utils.VelremexUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 群聊天界面
 */
@InjectLayout(layout=R.layout.ac_chat_group_layout)
public final class GroupChatActivity extends AppChatBaseActivity {
	
	public static final String KEY_CHAT_FROM_JOURNEY = "_key_chat_from_journey";
	public static final String KEY_GROUP_OBJECT = "_key_group_object";
	/**
	 * Set only when a group was loaded and cleared in onDestroy, so the static methods below
	 * return null or do nothing once the chat is gone.
	 */
	private static GroupChatActivity _instance;
	@InjectView(id=R.id.chat_list_view)
	private GroupChatListView mListView;
	
	private VelremexGroup group;
	private IMProxyImpl imProxy; 
	private BroadcastReceiver mReveiver;
	//是否从行程详情发起的群聊
	private boolean fromJourneyDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		fromJourneyDetail =  findBoolean(KEY_CHAT_FROM_JOURNEY);
		
		enableLeftButton();
		// Chats opened from journey detail show no more button, so the group detail page can't be
		// opened from the top bar there.
		if(!fromJourneyDetail) {
			enableRightButtonImage(R.drawable.bnt_top_more_selector);
		}
		
		group = (VelremexGroup)findObject(KEY_GROUP_OBJECT);
		if(group != null) {
			imProxy = IMProxyImpl.defaultComponent();
			// A missing nickname is filled in only when the local group table has a record for
			// this group name.
			if(StringUtils.isEmpty(group.getNickname())){
				VelremexGroup g = GroupDao.defaultDao().queryGroupInfo(group.getGroupname());
				if(g != null){
					group.setNickname(g.getNickname());
				}
			}
			// Falls back to a fixed title when no nickname is known.
			this.setTitleText(group==null||group.getNickname()==null?"\u7fa4\u804a\u5929":group.getNickname());
			mListView.setGroup(group.getGroupname());
			loadChatView();
			_instance = this;
			mReveiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if(action.equals("action_group_chat_message")){
						Serializable obj = intent.getSerializableExtra("_chat");
						if(obj instanceof XMPPMessage) {
							// Only messages addressed to this group are shown; others arriving on
							// the same action are ignored.
							if(group.getGroupname()==(((XMPPMessage)obj).getAccepter())) {
								mListView.insertMessage((XMPPMessage)obj);
							}
						}
					}else if(action.equals("action_clear_group_message")){
						mListView.onReload();
					}else if(action.equals("action_member_reject_change")) {
						int gid = intent.getIntExtra("groupid", -1);
						int op = intent.getIntExtra("operate", -1); 
						// Closes the chat when the change concerns this group and the operate code
						// is 1 or 2; other codes, or the -1 default for a missing extra, do
						// nothing.
						if (gid == group.getGroupname() && (op == 1 || op ==  2)) {
							finishWithAnim();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_group_chat_message");
			filter.addAction("action_clear_group_message");
			filter.addAction("action_member_reject_change");
			VelremexUtils.registerAppReceiver(this, mReveiver, filter);
			
			// Touching the list hides the keyboard; returning false leaves the touch to the list's
			// default handling.
			mListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closeKeyboard();
					return false;
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//通知相关
		NotificationUtils.cancelNotification(NotificationUtils.ID_XMPP_CHAT_NOTIFY);
		mListView.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			// Leaving asks listeners to refresh the group list and marks this group's messages
			// read before returning to the main activity.
			sendBroadcast(new Intent("action_refresh_my_group"));
			if(group != null)
				MessageDao.defaultDao().markMessageReaded(group.getGroupname());
			AppActivityManager.switchMainActivity(GroupChatActivity.this, true);
			break;
		case R.id.head_top_bar_right:
			if(group == null)
				break;
			Intent intent = new Intent();
			intent.setClass(this, GroupDetailActivity.class);
			intent.putExtra("_key_group_id", group.getGroupname());
			startActivityWithAnim(intent); 
			break;
		default:
			break;
		}
	}
	
	@Override
	public void sendVoice(File voice, int timeLen) {
		// Sends only for a positive group name; a null result from the proxy adds nothing to the
		// list.
		if(group.getGroupname()>0){
			XMPPMessage xmppMsg = IMProxyImpl.defaultComponent().sendGroupChatVoice(group.getGroupname(), voice,timeLen,mHandler);
			if(xmppMsg != null)
				mListView.insertMessage(xmppMsg);
		}
		
	}

	@Override
	public void sendImages(List<ImageBean> images) {
		if(group.getGroupname()>0){
			// Each image is sent as its own message, in list order.
			for(ImageBean image:images) {
				XMPPMessage xmppMsg = IMProxyImpl.defaultComponent().sendGroupChatImage(group.getGroupname(), image,mHandler);
				if(xmppMsg != null)
					mListView.insertMessage(xmppMsg);
			}
		}
	}

	@Override
	public void sendText(String text) {
		if(group.getGroupname()>0){
			// 按每段MAX_TEXT_LENGTH个字符分段发送
			int segmentCount;
			int s=0;
			int e=MAX_TEXT_LENGTH;
			// Rounds the count up: with a limit of 100, a 250-character text gives 250/100+1 = 3
			// segments covering 0-100, 100-200 and 200-250. Empty text gives 0 segments, so
			// nothing is sent.
			if(text.length()%MAX_TEXT_LENGTH==0){
				segmentCount=text.length()/MAX_TEXT_LENGTH;
			}else{
				segmentCount=text.length()/MAX_TEXT_LENGTH+1;
			}
			for(int i=0;i<segmentCount;i++){
				String content;
				// Every segment but the last spans a full limit; the last takes whatever remains.
				if(i!=segmentCount-1){
					content=text.substring(s, e);
					s+=MAX_TEXT_LENGTH;
					e+=MAX_TEXT_LENGTH;
				}else{
					content=text.substring(s, text.length());
				}
				XMPPMessage xmpp = imProxy.sendGroupChatText(group.getGroupname(), content,mHandler);
				if(xmpp != null)
					mListView.insertMessage(xmpp);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks messages read before the default back handling runs.
		if(KeyEvent.KEYCODE_BACK == keyCode && group != null){
			MessageDao.defaultDao().markMessageReaded(group.getGroupname());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListView.onDestory();
		_instance = null;
		// The receiver exists only when onCreate found a group, hence the null check.
		if(mReveiver != null) {
			this.unregisterReceiver(mReveiver);
			mReveiver = null;
		}
		
		VelremexPlayer.stopAll();
	}
	
	public int getGroupname() {
		// Returns -1 when no group was passed in.
		return group!=null?group.getGroupname():-1;
	}
	
	public static GroupChatActivity getGroupChat() {
		return _instance;
	}
	
	public static void closeGroupChat() {
		if(_instance != null)
			_instance.finish();
	}

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this){

			@Override
			public void disposeMessage(Message msg) {
				// Only this one message code is handled: it tells the list to refresh message
				// status; other codes are ignored.
				switch (msg.what) {
					case 150929408:
						mListView.notifyStatusChange();
						break;
				}
			}
			
		};
	}


}
