/*
 * Shows journey search results in a pull-to-refresh list backed by JourneyListAdapter. A search
 * runs only after setJourneySearchCondition has supplied a condition. onReload sets the condition
 * to page 0 and sends it to JourneyComponent.searchJourney. The handler then loads successful
 * pages into the adapter or shows the failure text as a toast. Clicking a result opens
 * JourneyActivity_Describe_Manager for that journey, and this view never requests a later page.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.adapter.JourneyListAdapter;
import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;
import com.velremex.android.ui.journey.JourneyActivity_Describe_Manager;

import java.util.List;

/**
 * 实现游记列表List
 * 
 */
public final class JourneySearchListView extends VelremexRefreshListView implements AdapterView.OnItemClickListener {

	private JourneyListAdapter mAdapter;
	private JourneyComponent mComponent;
	private JourneySearchCondition mCondition;
	private JourneyPageList mPageInfo;

	public JourneySearchListView(Context context) {
		this(context, null);
	}

	public JourneySearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new JourneyListAdapter(context);
		mPageInfo = new JourneyPageList();
		mComponent = JourneyComponent.defaultComponent();
		setOnItemClickListener(this);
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

	/**
	 * Kept by reference, so when onReload sets the page to 0 the caller's condition object changes
	 * too.
	 */
	public void setJourneySearchCondition(JourneySearchCondition condition) {
		mCondition = condition;
	}

	@Override
	protected VelremexHandler getMessageHandler() {
		return new VelremexHandler(mContext) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_JOURNEY_SEARCH_SUCCEED: {
					parserJourneyMessage(msg);
					break;
				}
				case IMessageDefine.MSG_JOURNEY_SEARCH_FAILED: {
					String error = "";
					// The failure text comes from an attached ResultObject; otherwise the toast
					// gets an empty string.
					if (msg.obj instanceof ResultObject) {
						ResultObject result = (ResultObject) msg.obj;
						error = result.getContent();
					}
					mHandler.showToastText(error);
					break;
				}
				case IMessageDefine.MSG_SYNC_NETWORK_TASK_START:
				case IMessageDefine.MSG_SYNC_NETWORK_TASK_END:
					break;
				// Other messages carry no data and only end the refresh state.
				default:
					notifyDataChange(false, null);
					break;
				}
			}
		};
	}

	private void parserJourneyMessage(Message msg) {
		JourneyPageList info = (JourneyPageList) msg.obj;
		mPageInfo.setTotalPage(info.getTotalPage());
		mPageInfo.setCurrentPage(info.getCurrentPage());
		notifyDataChange(true, info.getDatas());
	}

	@Override
	public void onResume() {
		if (mAdapter.getCount() == 0) {
			// Does nothing until a condition has been set.
			onReload();
		}
		resetAllState();
	}

	@Override
	public void onReload() {
		if (mCondition != null) {
			if (mAdapter.getCount() > 0) {
				mAdapter.clear();
			}
			mCondition.setPage(0);
			mHandler.showProgressDialog(true);
			mComponent.searchJourney(mCondition, mHandler);
			setIdleState();
		}
	}

	private void notifyDataChange(boolean update, List<Journey> list) {
		// An empty page triggers the "没有数据" toast but is still passed to the adapter.
		if (list != null && list.isEmpty()) {
			this.mHandler.showToastText("没有数据");
		}
		if (update && list != null) {
			mAdapter.loadJourneyList(list, mPageInfo.getCurrentPage(),
					mPageInfo.getTotalPage());
		}

		resetAllState();
	}

	private void resetAllState() {
		setIdleState();
		onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and the rest shift by one. The journey is passed as the "_key_obj"
		// extra together with mode 3 and its id, so Journey must be a type an intent extra can
		// hold.
		if (position >= 1) {
			int pos = position - 1;
			Journey journey = mAdapter.getItem(pos);
			if (null != journey) {
				Intent intent = new Intent();
				intent.putExtra("_key_activity_mode", 3);
				intent.putExtra("_key_obj", journey);
				intent.putExtra("_id_for_Journey", journey.getId().longValue());
				intent.setClass(mContext,JourneyActivity_Describe_Manager.class);
				mContext.startActivity(intent);
			}
		}
	}

	@Override
	protected void onLoadNextPage() {
		// No further page is requested; the list only returns to idle.
		setIdleState();
	}

	@Override
	public void onDestory() {

	}
}
