/*
 * A pull-to-refresh, paged list of journeys whose source is chosen by initJourneyOperate. The
 * source is a search key, the boutique list, or a classify-and-order pair. queryJourneyData sends
 * the request for a page to JourneyComponent. The result comes back as a message to the handler
 * from getMessageHandler, which updates the page counters, the next-page footer and the adapter.
 * Nothing loads until initJourneyOperate has set a mode. Tapping a row hands the Journey over
 * through MemoryUtil and opens the detail screen.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.JourneyListActivity;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.PageInfo;
import com.velremex.component.JourneyComponent;
import com.velremex.config.IMessageDefine;
import com.velremex.db.ListBeanDao;
import com.velremex.utils.Logger;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.util.NetworkUtil;

public final class JourneyListView extends PullRefreshListView implements
		AdapterView.OnItemClickListener {

	private JourneyAdapter mAdapter;
	/**
	 * Both start at 1, so hasNextPage is false until a result reports more pages.
	 */
	private int mPageIndex = 1;
	private int mPageCount = 1;
	private JourneyComponent mComponent;
	// 该列表控件所能够操作的数据集
	private JourneyOperate mOperate;
	private JourneyParam.Classify mClassify;
	private JourneyParam.Order mOrder;
	private String mKey;

	public JourneyListView(Context context) {
		this(context, null);
	}

	public JourneyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mComponent = JourneyComponent.defaultComponent();
		mAdapter = new JourneyAdapter(context);
		setHeaderContentView(false);
		setAdapter(mAdapter);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network, only the pull state is reset. Otherwise the stored first page
				// for the classify and order is deleted and paging restarts at page 1.
				if (!NetworkUtil.isNetworkConnected()) {
					resetAll();
				} else {
					if (mClassify != null && mOrder != null) {
						ListBeanDao.defaultDao().deleteList(
								JourneyComponent.classifyCacheKey(mClassify, mOrder),
								1);
					}
					mPageCount = 1;
					mPageIndex = 1;
					addNextPageView(false);
					mHandler.showProgressDialog(true);
					setIdleState();
					onReload();
				}
			}
		});
		addNextPageView(false);
		setOnItemClickListener(this);
	}

	/**
	 * Returns false, and changes nothing, only when deleteFirstPage is requested without a
	 * network. The stored first page is deleted using the previous classify and order, before the
	 * fields are replaced.
	 */
	public boolean initJourneyOperate(JourneyOperate operate,
			JourneyParam.Classify classify, JourneyParam.Order order, String key,
			boolean deleteFirstPage) {
		if (deleteFirstPage) {
			if (!NetworkUtil.isNetworkConnected()) {
				return false;
			}
			if (mOperate != null && mClassify != null && mOrder != null) {
				ListBeanDao.defaultDao().deleteList(
						JourneyComponent.classifyCacheKey(mClassify, mOrder),
						1);
			}
		}
		mOperate = operate;
		mClassify = classify;
		mOrder = order;
		mKey = key;
		return true;
	}

	@Override
	protected AppHandler getMessageHandler() {
		return new AppHandler(getContext()) {
			@SuppressWarnings("unchecked")
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SEARCH_JOURNEY_SUCCEED:
				case IMessageDefine.MSG_BOUTIQUE_JOURNEY_SUCCEED:
				case IMessageDefine.MSG_CLASSIFY_JOURNEY_SUCCEED:
					PageInfo<Journey> info = (PageInfo<Journey>) msg.obj;
					mPageIndex = info.getPageIndex();
					mPageCount = info.getPageCount();
					// Each success message carries the page number and page count. For example,
					// page 2 of 5 shows the footer, and the next load asks for page 3.
					if (mPageIndex >= 1) {
						mHandler.showProgressDialog(false);
					}
					addNextPageView(mPageCount > mPageIndex);
					mAdapter.loadPageData(info.getDatas(), info.getPageIndex(),
							info.getPageCount());
					JourneyListView.this.resetAll();
					// A result count toast appears only for a first page whose fromType is
					// positive; an empty or null list is reported as zero.
					if (mPageIndex == 1 && info.getFromType() > 0) {
						if (info.getDatas() == null || info.getDatas().isEmpty()) {
							Toast.makeText(mContext, "搜索到0条行程",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									"搜索到" + info.getTotal() + "条行程",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case IMessageDefine.MSG_SEARCH_JOURNEY_FAILED:
				case IMessageDefine.MSG_BOUTIQUE_JOURNEY_FAILED:
				case IMessageDefine.MSG_CLASSIFY_JOURNEY_FAILED:
					// Failure only resets the pull state; loaded data and page counters stay as
					// they were.
					JourneyListView.this.resetAll();
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		// A refilled adapter is only redrawn; an empty one triggers a full reload from page 1.
		if (mAdapter.isEmpty()) {
			onReload();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		// Without a mode set by initJourneyOperate, nothing is cleared or requested.
		if (mOperate != null) {
			mAdapter.clear();
			queryJourneyData(1);
		}
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	protected boolean hasNextPage() {
		return mPageIndex < mPageCount;
	}

	@Override
	protected void onLoadNextPage() {
		queryJourneyData(mPageIndex + 1);
	}

	private void queryJourneyData(int pageindex) {
		Logger.d("JourneyListView", "devuser : 加载下一页");
		if (mOperate == JourneyOperate.Search) {
			// An empty search key sends no request, so the list stays as it is.
			if (!StringUtils.isEmpty(mKey)) {
				mComponent.searchJourney(mKey, pageindex, mHandler);
			}
		} else if (mOperate == JourneyOperate.ALL) {
			if (mClassify != null && mOrder != null) {
				mComponent.classifyJourney(mClassify, mOrder, pageindex,
						mHandler);
			}
		} else if (mOperate == JourneyOperate.Boutique) {
			mComponent.boutiqueJourney(pageindex, mHandler);
		} else if (mOperate == JourneyOperate.Classify) {
			if (mClassify != null && mOrder != null) {
				mComponent.classifyJourney(mClassify, mOrder, pageindex,
						mHandler);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before indexing the adapter, so position 0 opens
		// nothing.
		if (position - 1 >= 0) {
			Journey bean = mAdapter.getItem(position - 1);
			Intent intent = new Intent();
			intent.setClass(mContext, JourneyDetailActivity.class);
			// The detail screen receives 2 for the boutique list and 0 for any other mode; the
			// Journey itself goes through MemoryUtil.
			intent.putExtra("_journey_type",
					mOperate == JourneyOperate.Boutique ? 2 : 0);
			MemoryUtil.putObject("_key_journey_obj", bean);
			AppActivityManager.startActivityWithAnim(mContext, intent,
					JourneyListActivity.REQUEST_CODE_JOURNEY_DETAIL);
		}
	}
}
