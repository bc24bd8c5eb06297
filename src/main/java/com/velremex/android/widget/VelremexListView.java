/*
 * Base list that locks paging with two states. When scrolling stops with the last row visible and
 * the state is idle, it switches to load and calls the subclass's onLoadNextPage. Until the
 * subclass calls setIdleState again, no further page is requested. Scroll state changes also pause
 * the shared downloader during a fling and resume it otherwise.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;

public abstract class VelremexListView extends ListView implements AbsListView.OnScrollListener, VelremexListViewListener {

	protected Context mContext;
	static final int STATE_IDLE = 2;
	static final int STATE_LOAD = 4;

	private int state;

	protected VelremexHandler mHandler;

	protected VelremexListViewCallback mCallback;

	public VelremexListView(Context context) {
		this(context, null);
	}

	public VelremexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// This runs inside the superclass constructor, before any subclass constructor body, so an
		// override must not depend on subclass fields while the handler is being built.
		mHandler = getMessageHandler();
		setIdleState();
	}

	public final void setListViewCallback(VelremexListViewCallback callback) {
		mCallback = callback;
	}

	protected final void uniteListView(ListView listView) {
		// Same as setCacheColor except that this one sets a divider drawable.
		listView.setDividerHeight(9);
		listView.setCacheColorHint(0);
		listView.setDivider(mContext.getResources().getDrawable(R.drawable.divider));
	}

	protected final void setCacheColor(ListView listView) {
		listView.setDividerHeight(9);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
	}

	protected final void setIdleState() {
		state = STATE_IDLE;
	}

	protected abstract void onLoadNextPage();

	protected VelremexHandler getMessageHandler() {
		return new VelremexHandler(mContext);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			// Any scroll state other than fling resumes the downloader.
			VelremexServiceImpl.getVelremexService().getDownloader().onPause();
		} else {
			VelremexServiceImpl.getVelremexService().getDownloader().onResume();
		}
		// Example: with 20 rows, last visible position 19 and state idle, the state becomes load
		// and one page is requested.
		if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)
				&& state == STATE_IDLE) {
			state = STATE_LOAD;
			onLoadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
