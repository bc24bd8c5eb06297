/*
 * Shows the user's friends in a pull-to-refresh list; tapping a friend opens a chat, and a long
 * press opens a friend menu. onReload reads all friends from the local friends DAO on a new thread
 * into mList and then posts MSG_RELOAD_FRIENDLY. The doMessage handler built in getVelremexHandler
 * loads that list into the adapter. Pulling down asks the IM service to refresh friends; success
 * ends the refresh indicator and re-reads the local store, while failure only ends the indicator.
 */
package com.velremex.android.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.adapter.FriendsAdapter;
import com.velremex.android.api.Friendly;
import com.velremex.android.api.v2.im.IMDefine;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.BaseSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.CommonObject;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.accessory.Dialog_FriendMenu;
import com.velremex.android.ui.message.Message_Chat_Person;
import com.velremex.android.view.PullRefreshLinearLayout;

import java.util.List;

/**
 * 个别好友展示的fragemtn
 * 
 * 
 */
public final class Friends_Person_List_Fragment extends AbstactFragment {
	final  static String TAG = "Friends_Person_List_Fragment";
	/**
	 * The code posted after the local query. It must differ from the IMDefine refresh codes
	 * handled in the same switch.
	 */
	final static int MSG_RELOAD_FRIENDLY = 90;
	private ListView mListView;
	private FriendsAdapter mAdapter;
	/**
	 * Replaced by the worker thread on each reload and read by the handler when
	 * MSG_RELOAD_FRIENDLY arrives.
	 */
	private List<Friendly> mList;

	private PullRefreshLinearLayout root;
	private Dialog_FriendMenu personMenu;
	
	public Friends_Person_List_Fragment(Context context) {
		this(context, null);
	}

	public Friends_Person_List_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated into this view itself, so it must happen before any findViewById
		// call.
		mInflater.inflate(R.layout.activity_friends_person_list, this);
		root = (PullRefreshLinearLayout) findViewById(R.id.root_layout);
		
		mListView = (ListView) findViewById(R.id.friend_list_view);
		mAdapter = new FriendsAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Friendly friend = mAdapter.getItem(position);
				switchActivity(friend);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(personMenu == null){
					// The menu is created once and reused. mContext is cast to ParentActivity, so
					// this page must be built with such an activity, as Friends_Main does.
					personMenu = new Dialog_FriendMenu(mContext, (ParentActivity)mContext);
				}
				// The friend, and on the next line the listener, are set again on every long
				// press, so the reused menu always acts on the pressed row.
				personMenu.setFriendly(mAdapter.getItem(position));
				personMenu.setDialogListener(new Dialog_FriendMenu.PersonDialogListener() {

					@Override
					public void callback(int style, int action, Friendly friendly) {
						
						// With action DIALOG_CALLBACK_STATE_OK, style DIALOG_ID_2 updates the row
						// in place. Style DIALOG_ID_3 broadcasts a full reload, which
						// Friends_Main's receiver turns into onReload on this page.
						switch(style){
							case Dialog_FriendMenu.DIALOG_ID_2:
								if(action == Dialog_FriendMenu.DIALOG_CALLBACK_STATE_OK){
									mAdapter.updateFriendly(friendly);
								}
								break;
							case Dialog_FriendMenu.DIALOG_ID_3:
								if(action == Dialog_FriendMenu.DIALOG_CALLBACK_STATE_OK){
									mContext.sendBroadcast(new Intent(
											"action_reload_message_statistics"));
									mContext.sendBroadcast(new Intent(
											"action_reload_friend_list"));
								}
								break;
								default:
									break;
						}
					}
				});
				personMenu.show();
				return true;
			}
		});
		
		root.setOnHeaderRefreshListener(new PullRefreshLinearLayout.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				// The result comes back to the handler as IM_MSG_REFRESH_FRIENDLY_SUCCEED or
				// IM_MSG_REFRESH_FRIENDLY_FAILED.
				IMServiceFactory.defaultSevice().refreshFriendly(mHandler);
			}
		});
	}
	
	private void resetAllState() {
		root.onHeaderRefreshComplete();
	}
	
	@Override
	public void onResume() {
		// An empty adapter triggers a query of the local store; otherwise the rows are only
		// redrawn. Either way, any running pull refresh is ended.
		if(mAdapter.getCount() == 0){
			onReload();	
		}else{
			mAdapter.notifyDataSetChanged();
		}
		resetAllState();
	}

	@Override
	public synchronized void onReload() {
		Log.d(TAG, "chenming : onReload()");
		SyncTaskExecutor.executeTaskInNewThread(new BaseSyncTask() {

			@Override
			public void process() {
				// 查询出所有好友
				mList = IMFriendsDao.defaultFriendsDao().queryFriendly();
				// The list is handed to the handler so that the adapter is updated from the
				// handler rather than from this worker thread.
				mHandler.sendMessage(MSG_RELOAD_FRIENDLY);
			}
		});
	}
	
	@Override
	protected VelremexHandler getVelremexHandler() {
		VelremexHandler velremexHander = new VelremexHandler(mContext) {
			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case MSG_RELOAD_FRIENDLY:
					mAdapter.loadFriendlyList(mList);
					break;
				case IMDefine.IM_MSG_REFRESH_FRIENDLY_SUCCEED:
					resetAllState();
					// After a successful server refresh, the local store is read again to show the
					// updated friends.
					onReload();
					break;
				case IMDefine.IM_MSG_REFRESH_FRIENDLY_FAILED:
					resetAllState();
					break;
				default:
					break;
				}
			}
		};
		return velremexHander;
	}

	/**
	 * 跳转到聊天页面
	 */
	private void switchActivity(Friendly friend) {
		// The chat screen gets the friend through CommonObject under this key, plus the username
		// and user object as intent extras.
		CommonObject.putObject("_key_friend_obj", friend);
		Intent intent = new Intent();
		intent.putExtra(GlobalConstants.INTENT_PERSON_ACCOUNT,
				friend.getUsername());
		intent.putExtra("_key_obj", friend.getVelremexUser());
		intent.setClass(mContext, Message_Chat_Person.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onDestory() {
		// Called from Friends_Main.onDestroy to release the adapter.
		mAdapter.onDestory();
	}
}
