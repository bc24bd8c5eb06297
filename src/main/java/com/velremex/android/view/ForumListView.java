/*
 * Paged pull-to-refresh list of TravelNewBean posts backed by a ForumAdapter. Queries go through
 * ForumComponent and their results come back on the AppHandler from getMessageHandler. Page 1
 * replaces the adapter contents and later pages are appended. mPageIndex and mPageCount are
 * updated only from the response and decide whether the next-page footer is shown. Scrolling
 * reports the post near the top to an optional OnScrollCallback.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.ForumDetailActivity;
import com.velremex.bean.PageInfo;
import com.velremex.bean.TravelNewBean;
import com.velremex.component.ForumComponent;
import com.velremex.config.GlobalConstants;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.MemoryUtil;

public final class ForumListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

	public interface IOnForumClick {
		public void onPraise(TravelNewBean bean);

		public void onComment(TravelNewBean bean);

		public void onShare(TravelNewBean bean);
	}

	public interface OnScrollCallback {
		void callback(TravelNewBean bean);
	}

	public ForumListView(Context context) {
		this(context, null);
	}

	private OnScrollCallback mCallback;

	private ForumAdapter mAdapter;

	public void setOnScrollCallback(OnScrollCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// Maps the first visible row one position back, clamped at 0. firstVisibleItem 0 and 1
			// both give adapter item 0, and 5 gives item 4.
			int pos = firstVisibleItem - 1;
			if (pos < 0) {
				pos = 0;
			}
			TravelNewBean item = mAdapter.getItem(pos);
			if (mCallback != null) {
				mCallback.callback(item);
			}
		}
	}

	/**
	 * Builds the adapter and refresh behaviour. Refresh resets paging to one page, hides the
	 * footer and progress dialog, and reloads page 1.
	 */
	public ForumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ForumAdapter(context);
		setAdapter(mAdapter);
		setHeaderContentView(false);
		setCacheColor(this);
		setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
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

	@Override
	public void onResume() {
		// A first resume with no data loads page 1. Later resumes only redraw the rows already
		// held.
		if (mAdapter.isEmpty()) {
			ForumComponent.defaultComponent().queryTravelNew(1, mHandler, false, -1, IMProxyImpl.getLoginAccount());
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setIOnForumClick(IOnForumClick click) {
		// Passes the caller's praise, comment and share handlers to the adapter. A tap on the item
		// itself opens ForumDetailActivity. The post is handed over through MemoryUtil under
		// "_key_travel_detail" instead of the intent.
		mAdapter.setIOnForumClick(click, new ForumAdapter.OnForumItemClick() {

			@Override
			public void onClick(TravelNewBean item) {
				Intent intent = new Intent();
				intent.setClass(mContext, ForumDetailActivity.class);
				MemoryUtil.putObject("_key_travel_detail", item);
				AppActivityManager.startActivityWithAnim(mContext, intent);
			}
		});
	}

	@Override
	public void onReload() {
		ForumComponent.defaultComponent().queryTravelNew(1, mHandler, false, -1, IMProxyImpl.getLoginAccount());
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	private int mPageIndex = 1;
	private int mPageCount = 1;

	@Override
	protected void onLoadNextPage() {
		// Requests the page after the last one received. mPageIndex is only advanced when the
		// response is handled.
		ForumComponent.defaultComponent().queryTravelNew(mPageIndex + 1, mHandler, false, -1,
				IMProxyImpl.getLoginAccount());
	}

	@Override
	protected boolean hasNextPage() {
		return mPageIndex < mPageCount;
	}

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(mContext) {

			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED:
					// Page 1 clears the adapter, so a refresh replaces the list instead of
					// appending to it. Example: pageIndex 2 of pageCount 5 keeps the old rows,
					// appends the new ones and shows the footer. Page 5 of 5 hides the footer.
					PageInfo<TravelNewBean> info = (PageInfo<TravelNewBean>) msg.obj;
					mPageIndex = info.getPageIndex();
					mPageCount = info.getPageCount();
					if (mPageIndex == 1) {
						mAdapter.clear();
					}
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					addNextPageView(mPageCount > mPageIndex ? true : false);
					mAdapter.loadPageData(info.getDatas(), info.getPageIndex(), info.getPageCount());
					// Only a fresh first page scrolls back to the top. Appended pages keep the
					// scroll position.
					if (mPageIndex == 1)
						setSelection(0);
					resetAll();
					break;

				case IMessageDefine.MSG_TRAVEL_NEW_QUERY_FAILED:
					// Failures and HTTP errors only reset the list state and keep the rows already
					// loaded.
					resetAll();
					break;
				case GlobalConstants.ERROR_HTTP_EXECUTE:
					resetAll();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
