/*
 * A pull-to-refresh list of one account's friends, backed by a UserFriendlyAdapter. A refresh
 * calls onReload, which asks FriendlyComponent for the friends and passes mHandler. The handler
 * built in getMessageHandler fills the adapter on success or shows a toast on failure, and calls
 * resetAll in both cases. The friends arrive as one page, so next-page loading is switched off.
 * Tapping a row opens a personal chat with that friend.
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
import com.velremex.android.ui.chat.PersonalChatActivity;
import com.velremex.bean.Friendly;
import com.velremex.component.FriendlyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserFriendlyListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

	private UserFriendlyAdapter mAdapter;
	/**
	 * Stays -1 until setAccount is called; the value also decides whether the empty hint may be
	 * shown.
	 */
	private int mAccount = -1;
	private FriendlyComponent component;
	private TextView textHint;
	/**
	 * onReload sets this to 1, so results that follow a reload replace the adapter's rows instead
	 * of being added to them.
	 */
	private int mFlag = 0;
	/**
	 * Read once when the view is created, then compared with mAccount to tell the component
	 * whether the list belongs to the logged-in user.
	 */
	private int mLoginAccount = NumberUtils.toInt(IMProxyImpl.getLoginAccount());
	
	public UserFriendlyListView(Context context) {
		this(context, null);
	}
	
	public UserFriendlyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new UserFriendlyAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setCacheColor(this);
		component = FriendlyComponent.defaultComponent();
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.showProgressDialog(false);
				UserFriendlyListView.this.onReload();
			}
		});
		addNextPageView(false);
		setOnItemClickListener(this);
	}
	
	public void setHintTextView(TextView textView) {
		this.textHint = textView;
	}
	
	public void setAccount(int account) {
		mAccount = account;
	}

	@Override
	protected AppHandler getMessageHandler() {
		AppHandler msgHandler = new AppHandler(getContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_QUERY_FRIENDLY_SUCCEED:
					if (mFlag == 1) {
						mAdapter.clear();
					}
					List<Friendly> cs = (ArrayList<Friendly>) msg.obj;
					// The hint shows only when no account was set and the result is null or empty.
					// setHintTextView must have been called before a success message arrives.
					if (mAccount == -1 && (cs == null || cs.isEmpty())) {
						textHint.setVisibility(View.VISIBLE);
					} else {
						textHint.setVisibility(View.GONE);
					}
					// The result is loaded as page 1 of 1, which matches hasNextPage returning
					// false.
					mAdapter.loadPageData(cs, 1, 1);
					resetAll();
					break;
				case IMessageDefine.MSG_QUERY_FRIENDLY_FAILED:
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
		// This only redraws existing rows. Unlike the other lists, it does not start a query when
		// the list is empty.
		if (!mAdapter.isEmpty()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		mFlag = 1;
		// With login account 1001 and mAccount 1001, the second argument is true. With mAccount
		// still at -1, it is false.
		component.queryFriendlys(mAccount, mLoginAccount == mAccount, true, mHandler);
	}
	
	public void removeFriendly(int account) {
		mAdapter.removeFriendly(account);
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
	protected void onLoadNextPage() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of adapter positions, so position 0 is skipped and position
		// 1 opens the adapter's first friend.
		int pos = position - 1;
		if (pos >= 0) {
			Friendly friendly = mAdapter.getItem(pos);
			Intent intent = new Intent();
			intent.setClass(mContext, PersonalChatActivity.class);
			intent.putExtra("_key_friend_chat_from", 0);
			intent.putExtra("_key_friendly_object", friendly);
			AppActivityManager.startActivityWithAnim(mContext, intent);
		}
	}

}
