/*
 * Lists stored system messages in a custom view and routes taps by message type and state. A type
 * ending in the not-handled suffix is simply marked read. A state ending in "0" opens
 * Message_System_Detail, and any other state only reports that it was handled. A long press asks
 * before deleting the record from the store and the adapter. Reloads query the store on a worker
 * thread into mList and post MSG_RELOAD_NOTICE, whose handler pushes mList into the adapter.
 */
package com.velremex.android.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.MessageSystemAdapter;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_Delete;
import com.velremex.android.ui.friends.AbstactFragment;

import java.util.List;

public final class Message_System_List_Fragment extends AbstactFragment{
	/**
	 * The only code doMessage acts on; any other code is ignored.
	 */
	static final int MSG_RELOAD_NOTICE = 0x005a;
	private List<XMPPMessage> mList;
	private MessageSystemAdapter mAdapter;
	private ListView mListView;
	public Message_System_List_Fragment(Context context) {
		this(context,null);
	}

	public Message_System_List_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater.inflate(R.layout.activity_message_system, this);
		mListView = (ListView) findViewById(R.id.activity_message_system_listview);
		mAdapter = new MessageSystemAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XMPPMessage message = mAdapter.getItem(position);
				// Such messages need no answer, so they are marked read and the list is reloaded
				// instead of opening the detail screen.
				if (message.getType().endsWith(GlobalConstants.TYPE_SYSTEM_NOT_HANDLE)) {
					IMVelremexApi im = mService.getIMVelremexApi();
					if (im == null) {
						mHandler.showToastText("处理失败");
					} else {
						im.getMessageOperations().updateMessageToRead(
								message.getId());
						mContext.sendBroadcast(new Intent(
								"action_dispose_system_message"));
						onReload();
					}
				} else if (message.getState().endsWith("0")){
					Intent intent = new Intent();
					// These three extras are exactly what Message_System_Detail.onCreate reads;
					// the sender id becomes its person account.
					intent.putExtra(GlobalConstants.INTENT_MESSAGE_ID, message.getId());
					intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT, message.getFromid());
					intent.putExtra(GlobalConstants.INTENT_TYPE, message.getType());
					intent.setClass(mContext, Message_System_Detail.class);
					mContext.startActivity(intent);
				}else{ 
					showText("已处理！");
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final XMPPMessage message = mAdapter.getItem(position);
				delete(message);
				// Returning true reports the long press as consumed.
				return true;
			}
		});
	}
	
	private void delete(final XMPPMessage message) {
		Dialog_Delete mDialog = new Dialog_Delete(mContext);
		mDialog.setTitle("警告!");
		mDialog.setContent("确认删除消息记录 ?");
		mDialog.setOnRemoveListener(new Dialog_Delete.RemoveListener() {

			@Override
			public void onRemove() {
				IMMessageDao dao = IMMessageDao.defaultMessageDao();
				// Runs only on confirmation; the row leaves the store first, then the adapter,
				// with no reload.
				dao.deleteMessageById(message.getId());
				mAdapter.remove(message);
			}
		});
		mDialog.show();
	}
	
	@Override
	public synchronized void onReload() {
		SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask() {

			@Override
			public void process() {
				// mList is written here on the worker thread and read by the handler after the
				// post, so the post must come after the assignment.
				mList = IMMessageDao.defaultMessageDao().getMessageListWithSystem(0, 1000);
				mHandler.sendMessage(MSG_RELOAD_NOTICE);
			}
		});
	}

	@Override
	protected VelremexHandler getVelremexHandler() {
		return new VelremexHandler(mContext) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case MSG_RELOAD_NOTICE:
					mAdapter.updateList(mList);
					break;
				default:
					break;
				}
			}
		};
	}
	
	public void onClear(){
		mAdapter.clear();
	}

	@Override
	public void onResume() {
		// An empty adapter triggers a fresh query; a non-empty list is only redrawn, not queried
		// again.
		if (mAdapter.getCount() == 0) {
			onReload();
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestory() {
		// Empties the adapter only; mList keeps the last loaded list.
		mAdapter.clear();
	}

}
