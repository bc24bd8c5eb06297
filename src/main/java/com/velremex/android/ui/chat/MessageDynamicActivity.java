/*
 * Shows the dynamic message feed in a DynamicListView and keeps it current. The list reloads on
 * every resume, on each "action_notify_dynamic" broadcast and after the user confirms clearing.
 * onCreate injects the views, builds the top bar and registers the receiver. It also cancels the
 * dynamic notification and marks DYNAMIC messages read, which happens once per creation. onDestroy
 * unregisters the same receiver instance.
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
import com.velremex.android.view.DynamicListView;
import com.velremex.utils.VelremexUtils;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_dynamic_layout)
public final class MessageDynamicActivity extends AppFlowActivity {

	@InjectView(id = R.id.list_view)
	private DynamicListView mListView;
	/**
	 * Kept as a field so onDestroy can unregister the exact instance registered in onCreate.
	 */
	private BroadcastReceiver mReveiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything touches mListView, since injection fills the @InjectView field
		// that the receiver, onClick and onResume use.
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		setTitleText("动态");
		enableRightButtonText("清空");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		mReveiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 取消通知
				NotificationUtils.cancelNotification(NotificationUtils.ID_DYNAMIC_NOTIFY);
				// The notification is cancelled for any delivered intent, but only this action
				// reloads the list.
				if (intent.getAction().equals("action_notify_dynamic"))
					mListView.onReload();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_notify_dynamic");
		VelremexUtils.registerAppReceiver(this, mReveiver, filter);
		// 取消通知
		NotificationUtils.cancelNotification(NotificationUtils.ID_DYNAMIC_NOTIFY);
		MessageDao.defaultDao().markMessageReaded(XMPPType.DYNAMIC);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			DialogDelete dialog = new DialogDelete(this);
			dialog.setTitle("警告!");
			dialog.setContent("确认删除消息记录 ?");
			dialog.setOnRemoveListener(new DialogDelete.RemoveListener() {
				@Override
				public void onRemove() {
					// Deleting before reloading makes the list query the already emptied store.
					MessageDao.defaultDao().removeXMPPList(XMPPType.DYNAMIC);
					mListView.onReload();
				}

				@Override
				public void onCancel() {

				}
			});
			dialog.show();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up entries that arrived while the screen was paused.
		mListView.onReload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReveiver);
	}
}
