/*
 * Pull-to-refresh list tied to one TravelNewBean, which onLoadComment sets. onResume queries that
 * post's replies and onReload queries the post by id; both send results to mHandler. Because both
 * read bean.getId(), onLoadComment must run before either, or they hit a null bean.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.android.im.IMProxyImpl;
import com.velremex.bean.TravelNewBean;
import com.velremex.component.ForumComponent;

public class ForumCommentListView extends PullRefreshListView {

	public ForumCommentListView(Context context) {
		this(context, null);
	}

	private ForumCommentAdapter mAdapter;

	public ForumCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ForumCommentAdapter(context);
		setAdapter(mAdapter);
		setHeaderContentView(false);
		setCacheColor(this);
		setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh resets paging to a single page and hides the next-page footer
				// before reloading.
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

	/**
	 * This is the entry point: it stores the post, passes its id to the adapter, and starts the
	 * first load.
	 */
	public void onLoadComment(TravelNewBean bean) {
		this.bean = bean;
		mAdapter.setId(this.bean.getId());
		onReload();
	}

	@Override
	public void onResume() {
		// Asks for page 1 of replies with the "desc" argument for the current login account. The
		// result arrives as a message on mHandler.
		ForumComponent.defaultComponent().queryReplay(bean.getId(), 1, "desc", IMProxyImpl.getLoginAccount(), false,
				mHandler);
	}

	@Override
	public void onReload() {
		ForumComponent.defaultComponent().queryTravelNewById(bean.getId(), IMProxyImpl.getLoginAccount(), mHandler);
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	private TravelNewBean bean;
	private int mPageIndex = 1;
	private int mPageCount = 1;

	/**
	 * Both counters are only ever set to 1 in this class, so this returns false.
	 */
	@Override
	protected boolean hasNextPage() {
		return mPageIndex < mPageCount;
	}

	@Override
	protected void onLoadNextPage() {

	}
}
