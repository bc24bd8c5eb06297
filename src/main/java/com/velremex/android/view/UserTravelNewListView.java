/*
 * Shows one account's travel notes as a paged pull-to-refresh list loaded through
 * ForumComponent.queryTravelNew. Each query passes the page, the handler, the list's account and
 * the logged-in account. onReload sets mFlag, so the next successful result clears the adapter
 * before adding rows. Each returned page is sorted newest first by publish time and then passed to
 * the adapter. Row taps are routed through setIOnForumClick to the forum detail screen.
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
import com.velremex.android.ui.ForumDetailActivity;
import com.velremex.bean.PageInfo;
import com.velremex.bean.TravelNewBean;
import com.velremex.component.ForumComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.DateUtils;
import com.velremex.utils.MemoryUtil;

import java.util.Collections;
import java.util.Comparator;

/**
 * 用户的游记列表
 * 
 */
public final class UserTravelNewListView extends PullRefreshListView implements
		AdapterView.OnItemClickListener {

	private ForumAdapter mAdapter;
	private int mAccount;
	private int mPageIndex = 1;
	private int mPageCount = 1;
	private TextView textHint;
	/**
	 * Set to 1 by onReload so the next successful result clears the list, then set back to 0 after
	 * that result is loaded.
	 */
	private int mFlag;

	public UserTravelNewListView(Context context) {
		this(context, null);
	}

	public UserTravelNewListView(Context context, AttributeSet attr) {
		super(context, attr);
		mAdapter = new ForumAdapter(context);
		setAdapter(mAdapter);
		setHeaderContentView(false);
		setCacheColor(this);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh resets the paging, hides the footer, returns to idle state, and then
				// reloads page 1.
				mPageCount = 1;
				mPageIndex = 1;
				addNextPageView(false);
				mHandler.showProgressDialog(false);
				setIdleState();
				onReload();
			}
		});
		addNextPageView(false);
	}

	public void setHintTextView(TextView textHint) {
		this.textHint = textHint;
	}
	
	public void setAccount(int account) {
		this.mAccount = account;
	}

	public void setIOnForumClick(ForumListView.IOnForumClick click) {
		mAdapter.setIOnForumClick(click, new ForumAdapter.OnForumItemClick() {
			
			@Override
			public void onClick(TravelNewBean bean) {
				Intent intent = new Intent();
				intent.setClass(mContext, ForumDetailActivity.class);
				// The selected note reaches the detail screen through MemoryUtil, not as an intent
				// extra.
				MemoryUtil.putObject("_key_travel_detail",
						bean);
				AppActivityManager.startActivityWithAnim(mContext, intent);
			}
		});
	}
	
	
	@Override
	public void onResume() {
		if (mAdapter.isEmpty()) {
			// The first load requests page 1 without setting mFlag, since the adapter is already
			// empty.
			ForumComponent.defaultComponent().queryTravelNew(1, mHandler, true, mAccount, IMProxyImpl.getLoginAccount());
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		// 从服务器加载
		mFlag = 1;
		ForumComponent.defaultComponent().queryTravelNew(1, mHandler, true, mAccount, IMProxyImpl.getLoginAccount());
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	protected void onLoadNextPage() {
		// Requests the page after mPageIndex. The counters change only when the result arrives.
		ForumComponent.defaultComponent().queryTravelNew(mPageIndex + 1, mHandler, true, mAccount, IMProxyImpl.getLoginAccount());
	}
	
	@Override
	protected boolean hasNextPage() {
		return mPageIndex < mPageCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(mContext) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED:
					PageInfo<TravelNewBean> pageInfo = (PageInfo<TravelNewBean>) msg.obj;
					mPageIndex = pageInfo.getPageIndex();
					mPageCount = pageInfo.getPageCount();
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					addNextPageView(mPageCount > mPageIndex);
					// The adapter is cleared only for a reload, so next-page results are appended.
					if (mFlag == 1) {
						mAdapter.clear();
					}
					// textHint is used here, so setHintTextView must have been called before a
					// successful result.
					if (pageInfo.getTotal() == 0) {
						textHint.setVisibility(View.VISIBLE);
					} else {
						textHint.setVisibility(View.GONE);
					}
					// Sorts only the returned page, newest first. compare(rhs, lhs) puts the later
					// pubTime before the earlier one, and the result is cast to int.
					Collections.sort(pageInfo.getDatas(),
							new Comparator<TravelNewBean>() {
								@Override
								public int compare(TravelNewBean lhs,
										TravelNewBean rhs) {
									int compare = 0;
									// If either entry is null, the instanceof test fails and the
									// pair compares as equal (0).
									if (lhs instanceof TravelNewBean
											&& rhs instanceof TravelNewBean) {
										compare = (int) DateUtils.compare(
												rhs.getPubTime(), lhs.getPubTime());
									}
									return compare;
								}
							});
					mAdapter.loadPageData(pageInfo.getDatas(),
							pageInfo.getPageIndex(), pageInfo.getPageCount());
					UserTravelNewListView.this.resetAll();
					//清除刷新标记
					mFlag = 0;
					break;
				// A failure leaves mFlag unchanged, so the next successful result after a failed
				// reload still clears the list.
				case IMessageDefine.MSG_TRAVEL_NEW_QUERY_FAILED:
					showToastText("查询失败");
					resetAll();
					break;
				default:
					break;
				} 
			}
		};
	}
}
