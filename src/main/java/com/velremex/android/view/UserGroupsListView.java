/*
 * A pull-to-refresh list of the groups belonging to one account, backed by UserGroupsAdapter.
 * onReload asks GroupComponent for mAccount's groups, flagging whether that account is the
 * logged-in one. The handler from getMessageHandler replaces the rows on success or shows a toast
 * on failure, then calls resetAll in both cases. Tapping a group opens the group chat when the
 * list is the user's own, and the group's detail screen otherwise.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.android.ui.my.GroupDetailActivity;
import com.velremex.bean.VelremexGroup;
import com.velremex.component.GroupComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserGroupsListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

    int mFrom;

	private UserGroupsAdapter mAdapter;
	private int mAccount = -1;
	private GroupComponent mComponent;
	/**
	 * Read once in the constructor. It is compared with mAccount both for the query flag and to
	 * choose which screen a tap opens.
	 */
	private int mLoginAccount;
	private TextView textHint;
	
	public UserGroupsListView(Context context) {
		this(context, null);
	}
	
	public UserGroupsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new UserGroupsAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setCacheColor(this);
		mComponent = GroupComponent.defaultComponent();
		mLoginAccount = NumberUtils.toInt(IMProxyImpl.getLoginAccount());
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
			    mHandler.showProgressDialog(false);
				UserGroupsListView.this.onReload();
			}
		});
		addNextPageView(false);
		setOnItemClickListener(this);
	}
	
	/**
	 * Takes an adapter index directly, without the one-row offset that onItemClick applies to list
	 * positions.
	 */
	public VelremexGroup getItem(int position) {
		return mAdapter.getItem(position);
	}
	
	public void setHintTextView(TextView textView) {
		this.textHint = textView;
	}
	
	public void setAccount(int account, int from) {
		mAccount = account;
		mFrom = from;
	}
	
	public void removeGroup(int groupid) {
		mAdapter.removeGroup(groupid);
	}

	@Override
	protected AppHandler getMessageHandler() {
		AppHandler msgHandler = new AppHandler(getContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_GROUP_SUCCEED:
					List<VelremexGroup> cs = (ArrayList<VelremexGroup>) msg.obj;
					// Unlike the friends list, the hint here follows the result alone, whatever
					// the account. setHintTextView must be called before the first success.
					if (cs == null || cs.isEmpty()) {
						textHint.setVisibility(View.VISIBLE);
					} else {
						textHint.setVisibility(View.GONE);
					}

					mHandler.showProgressDialog(false);
					// Every success clears the adapter first, so the result always replaces the
					// current rows rather than adding to them.
					mAdapter.clear();
					mAdapter.loadPageData(cs, 1, 1);
					resetAll();
					break;
				case IMessageDefine.MSG_QUERY_GROUP_FAILED:
					showToastText("查询失败");
					resetAll();
					break;
				default:
					break;
				}
			}
		};
		return msgHandler;
	}

	@Override
	public void onResume() {
		// The first resume with no rows starts the query; later resumes only redraw.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		// With login account 1001 and mAccount 1001 the flag is true. With mAccount left at -1 it
		// is false.
		mComponent.queryGroups(mAccount, (mLoginAccount == mAccount), true, mHandler);
	}
	
	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	protected boolean hasNextPage() {
		return false;
	}

	@Override
	protected void onLoadNextPage() {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List position 0 comes before the adapter's items, so only positions from 1 up map to
		// groups.
		int pos = position - 1;
		if (pos >= 0) {
			Intent intent = new Intent();
			VelremexGroup group = mAdapter.getItem(pos);
			// For the user's own groups, the chat screen receives the whole group object. For
			// another account's groups, the detail screen receives only the group number and a
			// from code of 10.
			if (mAccount == mLoginAccount) {
				intent.setClass(mContext, GroupChatActivity.class);
				intent.putExtra("_key_group_object", group);
				AppActivityManager.startActivityWithAnim(mContext, intent);
			} else {
				intent.setClass(mContext, GroupDetailActivity.class);
				intent.putExtra("_key_group_id", group.getGroupname());
				intent.putExtra("_key_group_from", 10);
				AppActivityManager.startActivityWithAnim(mContext, intent);
			}
		}
	}
	
}
