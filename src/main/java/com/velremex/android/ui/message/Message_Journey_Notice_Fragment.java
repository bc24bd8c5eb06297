/*
 * Shows journey group notices in a list and opens the owning group's screen when a row is tapped.
 * Loading runs off the UI thread: a sync task reads the notice list from the local message store,
 * then posts it through the handler so the adapter is only filled on the UI thread. onResume
 * reloads from storage only when the adapter is empty and otherwise just redraws the rows it has.
 * The login username is read once at construction and used for every group lookup.
 */
package com.velremex.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.MessageNoticeAdapter;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.friends.AbstactFragment;
import com.velremex.android.ui.friends.Friends_Travel_Group_Main;

import java.util.List;

public final class Message_Journey_Notice_Fragment extends AbstactFragment {

	private MessageNoticeAdapter mAdapter;
	
	protected final ResultObject mResultObject = new ResultObject();
	
	private ListView mListView;
	
	public Message_Journey_Notice_Fragment(Context context) {
		this(context,null);
	}
	
	public Message_Journey_Notice_Fragment(Context context,AttributeSet attributeset) {
		super(context,attributeset);
        mInflater.inflate(R.layout.activity_message_notice_layout,this);
        // Read once and captured by the click listener below, so every lookup uses the user who
        // was logged in when this view was built.
        final String uname = IMAuthorizationData.getLoginInfo().getUsername();
        mListView = (ListView) findViewById(R.id.activity_message_notice_listview);
        mAdapter = new MessageNoticeAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Finds the local group by the tapped notice's owner and the current user; if none
				// matches, the tap does nothing.
				VelremexGroup velremexGroup = IMGroupsDao.defaultGroupsDao().queryGroup(mAdapter.getItem(position).getOwner(), uname);
				if (null != velremexGroup) {
					Intent intent = new Intent();
					intent.putExtra("_key_group_obj", velremexGroup);
					// Opens the group screen in notice-viewing mode, passing the group object and
					// also its name as the group id.
					intent.putExtra("_notice_mode", ParentActivity.LOOK_NOTICE);
					intent.putExtra(GlobalConstants.INTENT_GROUP_ID,velremexGroup.getName());
					intent.setClass(mContext,Friends_Travel_Group_Main.class);
					mContext.startActivity(intent);
				}
			}
        	
		});
        
	}

	@Override
	public void onReload() {
		SyncTaskExecutor.executeTask(new NormalSyncTask(){
			
			@Override
			public void process() {
				// Runs on the executor's thread; a null list leaves the adapter's current rows
				// unchanged.
				final List<XMPPGroupMessage> list = IMMessageDao.defaultMessageDao().getMessageListWithJourney();
				if (null != list)
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mAdapter.loadGroupNoticeList(list);
						}
					});
			}
			
		});
	}

	public void onClear() {
		mAdapter.clear();
	}

	@Override
	public void onResume() {
		// An empty adapter triggers a full load from storage; otherwise rows are only redrawn, so
		// new notices appear only after onReload.
		if (mAdapter.getCount() == 0) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestory() {
		mAdapter.clear();
	}
}
