/*
 * Shows a paged, pull-to-refresh list of dynamic entries and opens a detail screen when one is
 * tapped. Reloads and next-page loads both call MessageApi.queryDynamic with dataHandler. The
 * handler takes the page index and count from each result, clears the adapter when page 1 arrives,
 * and then adds the entries. Item taps read the entry's type, store an object in MemoryUtil under
 * a key, and start a detail activity. The handler from getMessageHandler opens the convene or
 * forum detail screen when a query succeeds.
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
import com.velremex.android.im.DynamicBean;
import com.velremex.android.im.MessageApi;
import com.velremex.android.ui.ConveneDetailActivity;
import com.velremex.android.ui.ForumDetailActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.Journey;
import com.velremex.bean.PageInfo;
import com.velremex.bean.TravelNewBean;
import com.velremex.config.IMessageDefine;
import com.velremex.utils.MemoryUtil;

public final class DynamicListView extends PullRefreshListView implements AdapterView.OnItemClickListener {

	private DynamicAdapter mAdapter;
	private TextView mHintTxt;

	private AppHandler dataHandler;
	/**
	 * Last page number received; hasNextPage compares it with pageCount.
	 */
	private int pageIndex;
	private int pageCount;

	public DynamicListView(Context context) {
		this(context, null);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHeaderContentView(false);
		setDivider(null);
		setDividerHeight(0);
		setCacheColor(this);
		mAdapter = new DynamicAdapter(context);
		setAdapter(mAdapter);
		this.pageIndex = 1;
		this.pageCount = 0;
		// Receives the results of every queryDynamic call, both for reloads and for next pages.
		dataHandler = new AppHandler(mContext) {
			@Override
			public void disposeMessage(Message msg) {
				// 99: page of dynamics loaded
				if (msg.what == 99) {
					@SuppressWarnings("unchecked")
					PageInfo<DynamicBean> info = (PageInfo<DynamicBean>) msg.obj;
					// Paging comes from the response, not from the request, so onLoadNextPage asks
					// for the page after the one that actually arrived.
					pageIndex = info.getPageIndex();
					pageCount = info.getPageCount();
					// Page 1 means a reload, so old rows are dropped rather than appended to;
					// after pages 1 to 3, a pull-refresh leaves only the new page 1.
					if (pageIndex == 1) {
						mAdapter.clear();
					}
					dataHandler.showProgressDialog(false);
					// The footer is shown only while pages remain: index 2 of 5 shows it, and 5 of
					// 5 hides it.
					addNextPageView(hasNextPage());
					mAdapter.loadPageData(info.getDatas(), 1, 1);
				}
			}

			@Override
			public void onTaskEnd() {
				resetAll();
			}
		};
		this.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onReload();
			}
		});
		// No footer until the first response reports a page count.
		addNextPageView(false);
		this.setOnItemClickListener(this);
	}

	public void insertDynamicBean(DynamicBean bean) {
		mAdapter.insertDynamicBean(bean);
	}

	@Override
	public void onResume() {
		// The first resume with no data starts the load; later resumes only redraw the rows
		// already held.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setHintText(TextView tv) {
		this.mHintTxt = tv;
	}

	@Override
	public void onReload() {
		// Resetting the count makes hasNextPage false (1 < 0) until the new page 1 reports its
		// real count.
		pageIndex = 1;
		pageCount = 0;
		MessageApi.defaultApi().queryDynamic(1, dataHandler);
	}

	@Override
	public void onDestory() {
	}

	@Override
	protected boolean hasNextPage() {
		return pageIndex < pageCount;
	}

	@Override
	protected void onLoadNextPage() {
		// The result reaches dataHandler with an index other than 1, so it is appended.
		MessageApi.defaultApi().queryDynamic(pageIndex + 1, dataHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indexes, so position 0 gives -1 and is ignored.
		int pos = position - 1;
		if(pos >=0){
			DynamicBean bean = mAdapter.getItem(pos);
			Intent intent = new Intent();
			// journey messages
			if (bean.getType() == 1100 || bean.getType() == 1104) {
				// These types carry a full Journey, which the detail screen reads from MemoryUtil.
				Journey jny = (Journey) bean.getObj();
				MemoryUtil.putObject("_key_journey_obj", jny);
				intent.setClass(mContext, JourneyDetailActivity.class);
				AppActivityManager.startActivityWithAnim(mContext, intent);
			} else if(bean.getType() == 1103) {
				// forum 3: travel post, forum 1: journey
                if(bean.getForumid() == 3){
					// Only the post id is known here, so a new bean holding just that id is passed
					// on. Forum ids other than 3 and 1 open nothing.
					TravelNewBean tn = new TravelNewBean();
					tn.setId(bean.getPostid());
					MemoryUtil.putObject("_key_travel_detail", tn);
					intent.setClass(mContext, ForumDetailActivity.class);
					AppActivityManager.startActivityWithAnim(mContext, intent);
				}else if(bean.getForumid() == 1){
					Journey jny = new Journey();
					jny.setId(bean.getPostid());
					MemoryUtil.putObject("_key_journey_obj", jny);
					intent.setClass(mContext, JourneyDetailActivity.class);
					AppActivityManager.startActivityWithAnim(mContext, intent);
				}
			} else if (bean.getType() == 1102 || bean.getType() == 1105 || bean.getType() == 1106) {
				// These types carry a full TravelNewBean object.
				TravelNewBean tn = (TravelNewBean) bean.getObj();
				MemoryUtil.putObject("_key_travel_detail", tn);
				intent.setClass(mContext, ForumDetailActivity.class);
				AppActivityManager.startActivityWithAnim(mContext, intent);
			}
		}
	}

	@Override
	protected AppHandler getMessageHandler() {
		// A new handler is built on each call. Messages other than the two query successes are
		// ignored. The outer context is used because this anonymous class has no context of its
		// own.
		return new AppHandler(mContext) {
			@Override
			public void disposeMessage(Message msg) {
				Intent intent = new Intent();
				switch (msg.what) {
				case IMessageDefine.MSG_CONVOKE_QUERY_SUCCEED:
					ConvokeBean bean = (ConvokeBean) msg.obj;
					MemoryUtil.putObject("_key_conven_obj", bean);
					intent.setClass(DynamicListView.this.mContext, ConveneDetailActivity.class);
					AppActivityManager.startActivityWithAnim(DynamicListView.this.mContext, intent);
					break;
				case IMessageDefine.MSG_TRAVEL_NEW_QUERY_SUCCEED:
					TravelNewBean item = (TravelNewBean) msg.obj;
					MemoryUtil.putObject("_key_travel_detail", item);
					intent.setClass(DynamicListView.this.mContext, ForumDetailActivity.class);
					AppActivityManager.startActivityWithAnim(DynamicListView.this.mContext, intent);
					break;
				}
			}
		};
	}
}
