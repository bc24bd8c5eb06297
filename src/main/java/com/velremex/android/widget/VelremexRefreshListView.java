package com.velremex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;

/**
 * List with a pull-down header: dragging down from the top past the header's height and
 * releasing starts a refresh (the refresh listener is called) until onRefreshComplete. The header
 * is row 0, so item rows start at position 1. Like VelremexListView, it asks for the next page when
 * scrolling stops on the last row, one request at a time.
 */
public abstract class VelremexRefreshListView extends ListView implements AbsListView.OnScrollListener,
		VelremexListViewListener {

	static final int STATE_IDLE = 2;
	static final int STATE_LOAD = 4;

	private static final int REFRESH_DONE = 0;
	private static final int REFRESH_PULL = 1;
	private static final int REFRESH_RELEASE = 2;
	private static final int REFRESH_RUNNING = 3;

	protected Context mContext;
	protected VelremexHandler mHandler;

	private int state;
	private int mRefreshState = REFRESH_DONE;
	private OnRefreshListener mRefreshListener;
	private final View mHeader;
	private final TextView mTips;
	private final TextView mUpdated;
	private final int mHeaderHeight;
	private float mStartY;
	private boolean mTracking;

	public VelremexRefreshListView(Context context) {
		this(context, null);
	}

	public VelremexRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHeader = LayoutInflater.from(context).inflate(R.layout.listview_refresh_header, this, false);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
		mHandler = getMessageHandler();
		setIdleState();
	}

	public final void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Shows the header as refreshing, without calling the refresh listener.
	 */
	public final void onRefreshStart() {
		mRefreshState = REFRESH_RUNNING;
		mTips.setText(R.string.refresh_running);
		setHeaderPadding(0);
	}

	/**
	 * Ends a refresh: the header hides and shows the time of this update.
	 */
	public final void onRefreshComplete() {
		mRefreshState = REFRESH_DONE;
		mTips.setText(R.string.refresh_pull);
		mUpdated.setText(mContext.getString(R.string.refresh_updated, DateUtils.toDateString(DateUtils.getCurrtentTimes(), "MM-dd HH:mm")));
		setHeaderPadding(-mHeaderHeight);
	}

	protected final void uniteListView(ListView listView) {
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

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking && getFirstVisiblePosition() == 0) {
				mTracking = true;
				mStartY = ev.getY();
			}
			if (mTracking && mRefreshState != REFRESH_RUNNING) {
				int pulled = (int) ((ev.getY() - mStartY) / 2);
				if (pulled > 0) {
					setHeaderPadding(pulled - mHeaderHeight);
					mRefreshState = pulled >= mHeaderHeight ? REFRESH_RELEASE : REFRESH_PULL;
					mTips.setText(mRefreshState == REFRESH_RELEASE ? R.string.refresh_release : R.string.refresh_pull);
				} else if (mRefreshState != REFRESH_DONE) {
					mRefreshState = REFRESH_DONE;
					setHeaderPadding(-mHeaderHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mRefreshState == REFRESH_RELEASE) {
				onRefreshStart();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mRefreshState == REFRESH_PULL) {
				mRefreshState = REFRESH_DONE;
				setHeaderPadding(-mHeaderHeight);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same paging rule as VelremexListView: the downloader pauses while flinging, and a stop on
		// the last row asks for the next page.
		if (scrollState == SCROLL_STATE_FLING) {
			VelremexServiceImpl.getVelremexService().getDownloader().onPause();
		} else {
			VelremexServiceImpl.getVelremexService().getDownloader().onResume();
		}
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
