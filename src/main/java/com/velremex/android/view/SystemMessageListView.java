/*
 * Pull-refresh list of one system-message type, read from MessageDao and shown through
 * SystemMessageAdapter, with paging turned off. Tapping a row stores the message in MemoryUtil and
 * opens MessageDetailActivity. Tapping a row's accept button reaches doMessage, which sends a
 * group-join, group-invite or friend request through the matching component, using a handler bound
 * to that message. On success the handler writes the new done and read status to the message and
 * to MessageDao, then redraws. setMessageType has to come before the first reload, because
 * onReload queries by mType.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppContext;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPReadStatus;
import com.velremex.android.im.XMPPType;
import com.velremex.android.ui.chat.MessageDetailActivity;
import com.velremex.component.FriendlyComponent;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.MemoryUtil;

import java.util.List;

public final class SystemMessageListView extends PullRefreshListView implements AdapterView.OnItemClickListener{
	private SystemMessageAdapter mAdapter;
	private int mType;
	private String mNewStatus;
	private List<XMPPMessage> mList;
	
	public SystemMessageListView(Context context) {
		this(context, null);
	}

	public SystemMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new SystemMessageAdapter(context);
		this.setHeaderContentView(false);
		this.setAdapter(mAdapter);
		this.setCacheColor(this);
		this.addNextPageView(false);
		this.setOnItemClickListener(this);
		mAdapter.setMessageDispose(new SystemMessageAdapter.OnMessageDispose() {
			@Override
			public void onDispose(XMPPMessage msg) {
				doMessage(msg);
			}
		});
	}
	
	public void setMessageType(int type){
		this.mType = type;
	}

	@Override
	public void onResume() {
		// An empty adapter triggers a full reload from the database; otherwise the existing rows
		// are only redrawn, so status changes made elsewhere show up.
		if(mAdapter.isEmpty()) this.onReload();
		else mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReload() {
		// The adapter is cleared before the query, so a null result leaves the list empty.
		mAdapter.clear();
		mList = MessageDao.defaultDao().queryMessages(XMPPType.parserType(mType));
		if(mList != null) mAdapter.loadPageData(mList, 1, 1);
	}
	
	@Override
	protected boolean hasNextPage() {
		return false;
	}
	
	public void statusChange(int msgid,String status){
		// This entry point needs a positive id and a non-null status, while the adapter's own
		// check also accepts an id of 0.
		if(status != null && msgid > 0)
			mAdapter.statusChange(msgid,status);
	}
	
	public boolean hasData(){
		return !mAdapter.isEmpty();
	}

	@Override
	protected void onLoadNextPage() {
		
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index is the position minus one, so position 0 is not a message and opens
		// nothing.
		if(position - 1 >=0){
			XMPPMessage xmpp = mAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(mContext, MessageDetailActivity.class);
			// The message reaches the detail screen through MemoryUtil under
			// "_key_message_object", not through the intent.
			MemoryUtil.putObject("_key_message_object", xmpp);
			AppActivityManager.startActivityWithAnim(mContext, intent);
		 }
	}
	
	private void doMessage(XMPPMessage msg){
		if(msg ==null) return;
		// Each request gets its own handler, so its reply updates this message and no other.
		AppHandler handler = getMessageHandler(msg);
		handler.setMessageText("请稍等,正在处理...");
		// The message's request type, not the list type mType.
		String requestType = msg.getStype();
		// mNewStatus is a field shared by every handler, and this is its only assignment, so a
		// successful reply always records "3".
		mNewStatus = "3";
		// A request type other than "0", "1" or "2" sends no request.
		if (requestType.equals("0")) {// 群请求
			GroupComponent.defaultComponent().doJoinGroup(msg.getSender(), msg.getGroupid(), 1, handler);
		} else if (requestType.equals("1")) { // 群邀请
			// For an invite, the IM proxy joins the group given by the sender before
			// GroupComponent answers the invite with the message's sid.
			IMProxyImpl.defaultComponent().joinGroup(msg.getSender());
			GroupComponent.defaultComponent().doInviteJoinGroup(msg.getSid(), msg.getSender(), 1, handler);
		} else if (requestType.equals("2")) { // 请求加好友
			FriendlyComponent.defaultComponent().doAddFriendly(msg.getSender(), 1, handler);
		}
	}

	/**
	 * The final bean is captured so that the reply updates the message whose button was tapped.
	 */
	private AppHandler getMessageHandler(final XMPPMessage bean) {
		return new AppHandler(mContext) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_DO_FRIENDLY_STATUS_SUCCEED:
				case IMessageDefine.MSG_DO_JOIN_GROUP_SUCCEED:
				case IMessageDefine.MSG_DO_INVITE_GROUP_SUCCEED:
					showToastText("处理成功");
					bean.setSdoneStatus(mNewStatus);
					// Only an accepted group invite (type "1", status "3") broadcasts
					// action_member_reject_change, with the sender as groupid and operate 4.
					if(bean.getStype() != null && bean.getStype().equals("1") && bean.getSdoneStatus().equals("3")){
						//广播通知邀请加群
						Intent intent = new Intent("action_member_reject_change");
						intent.putExtra("groupid", bean.getSender());
						intent.putExtra("operate", 4);
						AppContext.getInstance().sendAction(intent);
					}
					bean.setReadStatus(XMPPReadStatus.READED.getStatus());
					// The stored row is keyed by guid, while the adapter's statusChange matches by
					// sid.
					MessageDao.defaultDao().updateMessageReadStatus(bean.getGuid(),bean.getSdoneStatus());
					mAdapter.notifyDataSetChanged();
					break;
				case IMessageDefine.MSG_DO_FRIENDLY_STATUS_FAILED:
				case IMessageDefine.MSG_DO_JOIN_GROUP_FAILED:
				// A failure only shows a toast; the message keeps its old status, so its button
				// stays clickable.
				case IMessageDefine.MSG_DO_INVITE_GROUP_FAILED:
					showToastText("处理失败");
					break;
				default:
					break;
				}
			}
		};
	}

}
