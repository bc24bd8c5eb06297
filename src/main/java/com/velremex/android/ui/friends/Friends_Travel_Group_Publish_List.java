/*
 * Lists the stored notices of the group passed under "_key_obj" and keeps that list current.
 * onCreate registers a receiver for "action_recevice_notice_message" and loads once; each such
 * broadcast reloads the list from IMMessageDao on a background task and swaps the adapter contents
 * on the main thread through mHandler. A tap opens the notice viewer and a long press offers
 * deletion. On destroy the receiver is removed, then the group's notices are marked read, which
 * sends the same broadcast.
 */
package com.velremex.android.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.adapter.NoticeAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Delete;
import com.velremex.android.common.VelremexUtils;

import java.util.List;

public final class Friends_Travel_Group_Publish_List extends ParentActivity {
	private ListView listView;
	private NoticeAdapter adapter;
	private BroadcastReceiver receiver;
	private VelremexGroup mVelremexGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_friends_travel_group_publish_list);
		mVelremexGroup = (VelremexGroup) findObject("_key_obj");
		adapter = new NoticeAdapter(this);
		setView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_recevice_notice_message");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action_recevice_notice_message")) {
					loadNoticeList();
				}
			}
		};
		VelremexUtils.registerAppReceiver(this, receiver, filter);
		loadNoticeList();
	}

	private void loadNoticeList() {
		SyncTaskExecutor.executeTask(new NormalSyncTask() {

			@Override
			public void process() {
				IMMessageDao dao = IMMessageDao.defaultMessageDao();
				// Runs on the worker thread; a null result leaves the adapter's current contents
				// as they are.
				final List<XMPPNotice> list = dao.getNoticeList(mVelremexGroup.getName(), 0, 1000);
				if(list != null){
					// The adapter is touched only on the main thread, and clearing before updating
					// replaces the contents rather than appending to them.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							adapter.clear();
							adapter.updateList(list);
						}
					});
				}
			}
		});
	}

	/**
	 * Marks the group's notices read in the store on the calling thread, then broadcasts so
	 * registered lists reload.
	 */
	public void makeNoticeRead(String groupId) {
		IMMessageDao dao = IMMessageDao.defaultMessageDao();
		dao.updateNoticeToRead(groupId);
		sendBroadcast(new Intent("action_recevice_notice_message"));
	}

	private void setView() {
		listView = (ListView) findViewById(R.id.friends_travel_group_publish_list_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XMPPNotice notice = adapter.getItem(position);
				// Rows without a notice open nothing.
				if (notice != null) {
					Intent intent = new Intent();
					intent.putExtra("_key_obj", notice);
					intent.setClass(Friends_Travel_Group_Publish_List.this, Friends_Travel_Group_Publish_Look.class);
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final XMPPNotice notice = adapter.getItem(position);
				Dialog_Delete mDialog = new Dialog_Delete(Friends_Travel_Group_Publish_List.this);
				mDialog.setTitle("警告!");
				mDialog.setContent("确认删除本公告 ?");
				mDialog.setOnRemoveListener(new com.velremex.android.ui.accessory.Dialog_Delete.RemoveListener() {

					@Override
					public void onRemove() {
						IMMessageDao dao = IMMessageDao.defaultMessageDao();
						// Removes the notice from the store by id and from the adapter directly,
						// with no reload from the store.
						dao.deleteMessageById(notice.getId());
						adapter.remove(notice);
					}
				});
				mDialog.show();
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is removed before makeNoticeRead broadcasts, so this screen does not reload
		// its own list while closing.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		receiver = null;
		makeNoticeRead(mVelremexGroup.getName());
	}
}
