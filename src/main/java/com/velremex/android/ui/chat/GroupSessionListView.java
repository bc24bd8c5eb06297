package com.velremex.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.im.GroupMessage;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPMessage;
import com.velremex.android.im.XMPPType;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.VelremexListView;
import com.velremex.bean.Friendly;
import com.velremex.bean.VelremexGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话列表
 * 
 */
public final class GroupSessionListView extends VelremexListView implements
		AdapterView.OnItemClickListener {

	private List<GroupMessage> mFixed = new ArrayList<GroupMessage>();
	private List<GroupMessage> mSessions = new ArrayList<GroupMessage>();
	private GroupSessionAdapter mAdapter;
	private TextView mHintTxt;
	private int unread;

	public GroupSessionListView(Context context) {
		this(context, null);
	}

	public GroupSessionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new GroupSessionAdapter(context);
		setAdapter(mAdapter);
		setCacheColor(this);
		setOnItemClickListener(this);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final GroupMessage item = mAdapter.getItem(position);
				if ((item.getType() != XMPPType.SYSTEM.getType())
						&& (item.getType() != XMPPType.DYNAMIC.getType())) {
					DialogDelete dialog = new DialogDelete(mActivity);
					dialog.setTitle("警告!");
					dialog.setContent("确认删除消息记录 ?");
					dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
						@Override
						public void onRemove() {
							MessageDao.defaultDao()
									.removeSession(item.getAuthor());
							onReload();
							mContext.sendBroadcast(new Intent(
									"action_refresh_message_tab"));
						}

						@Override
						public void onCancel() {
						}
					});
					dialog.show();
					return true;
				}
				return false;
			}
		});
	}

	public void insertSession(XMPPMessage session) {
		mAdapter.insertSession(session,
				new GroupSessionAdapter.MessageNumberCallback() {
					@Override
					public void callback(int n) {
						unread += n;
						udpateUnread();
					}
				});
	}

	public void removeSession(int accepter) {
		mAdapter.removeSession(accepter);
	}

	@Override
	protected void onLoadNextPage() {

	}

	public void setHintText(TextView tv) {
		this.mHintTxt = tv;
	}

	@Override
	public void onResume() {
		onReload();
	}

	@Override
	public void onReload() {
		mAdapter.clear();
		mFixed.clear();
		GroupMessage msg = new GroupMessage();
		msg.setSubject("系统消息");
		msg.setContent("没有新消息");
		msg.setType(XMPPType.SYSTEM.getType());
		MessageDao.defaultDao().loadGroupMessageInfo(msg); // 加载系统消息
		mFixed.add(msg);
		mAdapter.loadPageData(mFixed, 1, 1);
		MessageDao.GroupMessageData data = MessageDao.defaultDao().querySessions();
		if (data != null) {
			mSessions = data.datas;
			unread = data.unread + msg.getUnread();
			mAdapter.loadPageData(mSessions, 1, 1);
			udpateUnread();
		}
	}

	private void udpateUnread() {
		if (mHintTxt != null) {
			mHintTxt.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
			mHintTxt.setText(unread > 99 ? "99+" : String.valueOf(unread));
		}
	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupMessage msg = mAdapter.getItem(position);
		int type = msg.getType();
		Intent intent = new Intent();
		if (type == XMPPType.SYSTEM.getType()) {
			intent.putExtra("_key_message_type", type);
			intent.setClass(mActivity, MessageListActivity.class);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		} else if (type == XMPPType.DYNAMIC.getType()) {
			intent.setClass(mActivity, MessageDynamicActivity.class);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		} else if (type == XMPPType.PERSONAL_CHAT.getType()) {
			Friendly f = new Friendly();
			f.setNumberid(msg.getAuthor());
			f.setNickname(msg.getSubject());
			intent.setClass(mActivity, PersonalChatActivity.class);
			intent.putExtra("_key_friendly_object", f);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		} else if (type == XMPPType.GROUP_CHAT.getType()) {
			VelremexGroup group = new VelremexGroup();
			group.setGroupname(msg.getAuthor());
			group.setNickname(msg.getSubject());
			intent.setClass(mActivity, GroupChatActivity.class);
			intent.putExtra("_key_group_object", group);
			AppActivityManager.startActivityWithAnim(mActivity, intent);
		}
	}
}
