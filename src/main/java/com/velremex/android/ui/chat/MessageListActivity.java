/*
 * Shows either system messages or dynamic messages, chosen by an integer type passed in the
 * launching intent. The type sets the title, is handed to the list, and is parsed back into an
 * XMPPType when the user clears the list. A receiver handles two broadcasts: one reloads the whole
 * list, the other updates a single message's status in place. The clear button only asks for
 * confirmation when the list has data. The list also reloads on every resume.
 */
package com.velremex.android.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.im.MessageDao;
import com.velremex.android.im.XMPPType;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.view.DialogDelete;
import com.velremex.android.view.SystemMessageListView;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 系统消息、动态等消息列表
 */
@InjectLayout(layout = R.layout.ac_message_list_layout)
public class MessageListActivity extends AppFlowActivity {

	/**
	 * Intent extra key read with findInteger in onCreate; callers are expected to store an
	 * XMPPType.getType() value under it.
	 */
	public static final String KEY_MESSAGE_TYPE = "_key_message_type";

	@InjectView(id = R.id.list_view)
	private SystemMessageListView mListView;
	private BroadcastReceiver mReveiver;
	/**
	 * Raw type from the intent, shared by the title choice, the list and the clear action.
	 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		mType = findInteger(KEY_MESSAGE_TYPE);
		enableLeftButton();
		enableRightButtonText("清空");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		// Any other value leaves the title unset, while the list and the clear action still use
		// that value.
		if (mType == XMPPType.SYSTEM.getType()) {
			setTitleText("系统消息");
		} else if (mType == XMPPType.DYNAMIC.getType()) {
			setTitleText("动态");
		}
		mReveiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 取消通知
				NotificationUtils.cancelNotification(NotificationUtils.ID_SYSTEM_NOTIFY);
				String action = intent.getAction();
				if (action.equals("action_notify_message")) {
					mListView.onReload();
				} else if (action.equals("action_message_status_change")) {
					// Missing extras arrive as -1 and null and are passed on unchanged. For
					// example, _msgid 42 with a status string updates only entry 42, without a
					// full reload.
					int msgid = intent.getIntExtra("_msgid", -1);
					String status = intent.getStringExtra("_status");
					mListView.statusChange(msgid, status);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notify_message");
		filter.addAction("action_message_status_change");
		VelremexUtils.registerAppReceiver(this, mReveiver, filter);
		// The type is set here, before onResume runs, so the first reload already queries the
		// right kind of message.
		mListView.setMessageType(mType);
		// 取消通知
		NotificationUtils.cancelNotification(NotificationUtils.ID_SYSTEM_NOTIFY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// With an empty list the right button does nothing, so no confirmation dialog appears.
			if (mListView.hasData()) {
				DialogDelete dialog = new DialogDelete(this);
				dialog.setTitle("警告!");
				dialog.setContent("确认删除消息记录 ?");
				dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
					@Override
					public void onRemove() {
						// parserType turns the stored int back into the enum, so the kind deleted
						// is the kind being shown.
						MessageDao.defaultDao().removeXMPPList(XMPPType.parserType(mType));
						mListView.onReload();
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mListView.onReload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReveiver);
	}
}
