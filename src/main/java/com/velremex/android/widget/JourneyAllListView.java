/*
 * Shows the journey square as a pull-to-refresh list backed by JourneyAdapter, loading pages from
 * JourneyComponent.queryJourneySquare in the chosen order. Every query reports back through the
 * handler built in getMessageHandler. Page messages copy the page position into mPageInfo and hand
 * the journeys to the adapter. A reload marks the view as clearing, so the old rows stay visible
 * until the next response replaces them. Whether a next page is requested and whether the adapter
 * offers its more row both depend on the current page being below the total.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;

import java.util.List;

/**
 * 实现游记列表List
 * 
 */
public final class JourneyAllListView extends VelremexRefreshListView implements AdapterView.OnItemClickListener {

	private JourneyAdapter mAdapter;
	private JourneyComponent mComponent;
	private JourneyOnclick mOnclick;
	private JourneySearchCondition.JourneyListOrderBy mOrderBy = JourneySearchCondition.JourneyListOrderBy.HEAT;
	/**
	 * Latest page index and total page count from the server, read by notifyDataChange and
	 * onLoadNextPage.
	 */
	private JourneyPageList mPageInfo;

	// LIST_STATE_NORMAL: idle state, LIST_STATE_CLEAR: refreshing state
	private int mState = VelremexListViewListener.LIST_STATE_NORMAL;

	public JourneyAllListView(Context context) {
		this(context, null);
	}

	public JourneyAllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mComponent = JourneyComponent.defaultComponent();
		mAdapter = new JourneyAdapter(context);
		mPageInfo = new JourneyPageList();

		setOnItemClickListener(this);

		// Pull to refresh reloads page 0, passing false to showProgressDialog, whereas an order
		// change passes true.
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.showProgressDialog(false);
				onReload();
			}
		});

		setAdapter(mAdapter);
		setCacheColor(this);
		setIdleState();
	}

	public void setJourneyOnclick(JourneyOnclick listener) {
		mOnclick = listener;
	}

	/**
	 * Ignores null or an unchanged order. Otherwise it empties the rows at once and reloads page 0
	 * in the new order.
	 */
	public void udpateJourneyOrderBy(JourneySearchCondition.JourneyListOrderBy newOrder) {
		if (newOrder != null && newOrder != mOrderBy) {
			mAdapter.clear();
			mOrderBy = newOrder;
			mHandler.showProgressDialog(true);
			onReload();
		}
	}

	public JourneySearchCondition.JourneyListOrderBy defaultOrderBy() {
		return mOrderBy;
	}

	@Override
	protected VelremexHandler getMessageHandler() {
		// A new handler instance is created on each call, and it receives every query result.
		return new VelremexHandler(mContext) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_SYNC_TASK_START: {
					onRefreshStart();
					break;
				}
				case IMessageDefine.MSG_SYNC_TASK_END: {
					resetAllState();
					break;
				}
				case IMessageDefine.MSG_SYNC_NETWORK_TASK_START:
				case IMessageDefine.MSG_SYNC_NETWORK_TASK_END: {
					//不作处理
					break;
				}
				// MSG_JOURNEY_ALL_LOAD_FRIST_PAGE clears the adapter before parsing, so it replaces the rows; MSG_JOURNEY_ALL_LOAD_OK parses without
				// clearing, so it adds to them.
				case IMessageDefine.MSG_JOURNEY_ALL_LOAD_FRIST_PAGE: {
					mAdapter.clear();
					parserJourneyMessage(msg);
					break;
				}
				case IMessageDefine.MSG_JOURNEY_ALL_LOAD_OK: {
					parserJourneyMessage(msg);
					break;
				}
				// Any other message carries no data. During a reload it still clears the old rows.
				default:
					notifyDataChange(false, null);
					break;
				}
			}
		};
	}

	/**
	 * msg.obj must be a JourneyPageList. The page fields are stored first because addJourneyList
	 * reads them from mPageInfo.
	 */
	private void parserJourneyMessage(Message msg) {
		JourneyPageList info = (JourneyPageList) msg.obj;
		mPageInfo.setTotalPage(info.getTotalPage());
		mPageInfo.setCurrentPage(info.getCurrentPage());
		notifyDataChange(true, info.getDatas());
	}

	@Override
	public void onResume() {
		// Loads page 0 only when the adapter has no rows, so returning to a filled list keeps its
		// rows.
		if (mAdapter.getCount() == 0) {
			mHandler.showProgressDialog(true);
			mComponent.queryJourneySquare(0, mOrderBy, mHandler);
		}
		resetAllState();
	}

	@Override
	public void onReload() {
		// Set before the query so the response clears the old rows first; until then they stay on
		// screen.
		mState = VelremexListViewListener.LIST_STATE_CLEAR;
		mComponent.queryJourneySquare(0, mOrderBy, mHandler);
		setIdleState();
	}

	private void notifyDataChange(boolean update, List<Journey> list) {
		// A pending reload clears the rows here. resetAllState then sets mState back to normal, so
		// later pages are added to the list.
		if (mState == VelremexListViewListener.LIST_STATE_CLEAR) {
			mAdapter.clear();
		}
		if (update && list != null) {
			mAdapter.addJourneyList(list, mPageInfo.getCurrentPage(),
					mPageInfo.getTotalPage());
		}

		resetAllState();
	}

	private void resetAllState() {
		mState = VelremexListViewListener.LIST_STATE_NORMAL;
		setIdleState();
		onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and the rest shift by one, so position 1 is adapter item 0. For
		// the more row getItem returns null, and that null is passed to the listener.
		if (position >= 1) {
			int pos = position - 1;
			Journey journey = mAdapter.getItem(pos);
			if (null != mOnclick) {
				mOnclick.onClick(journey);
			}
		}

	}

	@Override
	protected void onLoadNextPage() {
		// Requests the next zero-based page while one remains: at page 1 of 3 it asks for page 2,
		// and at page 2 of 3 it hides the more row instead.
		int index = mPageInfo.getCurrentPage();
		int count = mPageInfo.getTotalPage();
		if (index + 1 < count) {
			mHandler.showProgressDialog(false);
			mComponent.queryJourneySquare(index + 1, mOrderBy, mHandler);
		} else {
			setIdleState();
			mAdapter.setShowMore(false);
		}
	}

	@Override
	public void onDestory() {
		// Releases the adapter's broadcast receiver along with its rows.
		mAdapter.onDestory();
	}
}
