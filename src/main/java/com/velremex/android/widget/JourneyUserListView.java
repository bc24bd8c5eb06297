package com.velremex.android.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.JourneyComponent;

/**
 * The logged-in user's journeys of one type (created, joined or all), page by page from the
 * server. A pull-down or onReload starts again from page 0.
 */
public final class JourneyUserListView extends VelremexRefreshListView implements AdapterView.OnItemClickListener {

	private JourneyUserAdapter mAdapter;
	private JourneyOnclick mOnclick;
	private JourneyType mType = JourneyType.ALL;
	private JourneyPageList mPageInfo;

	public JourneyUserListView(Context context) {
		this(context, null);
	}

	public JourneyUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new JourneyUserAdapter(context);
		mPageInfo = new JourneyPageList();
		setOnItemClickListener(this);
		setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				onReload();
			}
		});
		setAdapter(mAdapter);
		setCacheColor(this);
	}

	public void setJourneyOnclick(JourneyOnclick listener) {
		mOnclick = listener;
	}

	/**
	 * Shows the journeys of another type, from page 0.
	 */
	public void reloadByJourneyType(JourneyType type) {
		mType = type;
		mHandler.showProgressDialog(true);
		onReload();
	}

	@Override
	protected VelremexHandler getMessageHandler() {
		return new VelremexHandler(mContext) {

			@Override
			public void doMessage(Message msg) {
				switch (msg.what) {
				case IMessageDefine.MSG_JOURNEY_USER_LOAD_OK:
					JourneyPageList info = (JourneyPageList) msg.obj;
					if (info.getCurrentPage() == 0) {
						mAdapter.clear();
					}
					mPageInfo.setTotalPage(info.getTotalPage());
					mPageInfo.setCurrentPage(info.getCurrentPage());
					mAdapter.addJourneyList(info.getDatas(), info.getCurrentPage(), info.getTotalPage());
					resetAllState();
					break;
				case IMessageDefine.MSG_JOURNEY_USER_LOAD_FAILED:
					showErrorMessage(msg);
					resetAllState();
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		if (mAdapter.getCount() == 0) {
			onReload();
		}
	}

	@Override
	public void onReload() {
		JourneyComponent.defaultComponent().queryPersonalJourney(IMAuthorizationData.getUsername(), 0, mType, false, mHandler);
	}

	@Override
	protected void onLoadNextPage() {
		int next = mPageInfo.getCurrentPage() + 1;
		if (next < mPageInfo.getTotalPage()) {
			mHandler.showProgressDialog(false);
			JourneyComponent.defaultComponent().queryPersonalJourney(IMAuthorizationData.getUsername(), next, mType, false, mHandler);
		} else {
			setIdleState();
		}
	}

	@Override
	public void onDestory() {
		mAdapter.onDestory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the refresh header.
		if (position >= 1 && mOnclick != null) {
			mOnclick.onClick(mAdapter.getItem(position - 1));
		}
	}

	private void resetAllState() {
		setIdleState();
		onRefreshComplete();
	}
}
