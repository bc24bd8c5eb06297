/*
 * Hides a refresh header above the rows by giving it a negative top padding equal to its measured
 * height, and reveals it by shrinking that padding as the finger drags down. onTouchEvent moves
 * through DONE, PULL, RELEASE and RUNNING. Dragging sets PULL or RELEASE, lifting in RELEASE
 * starts the refresh, and onRefreshComplete returns to DONE. Every touch event is still passed to
 * the list's own handling afterwards.
 */
package com.velremex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.ui.R;

/**
 * List with a pull-down header: dragging down from the top past the header's height and
 * releasing starts a refresh (the refresh listener is called) until onRefreshComplete. The header
 * is row 0, so item rows start at position 1. It pages as VelremexListView does.
 */
public abstract class VelremexRefreshListView extends VelremexListView {

	/**
	 * Header states. While in RUNNING, drags are ignored until onRefreshComplete.
	 */
	private static final int REFRESH_DONE = 0;
	private static final int REFRESH_PULL = 1;
	private static final int REFRESH_RELEASE = 2;
	private static final int REFRESH_RUNNING = 3;

	private int mRefreshState = REFRESH_DONE;
	private OnRefreshListener mRefreshListener;
	private final View mHeader;
	private final TextView mTips;
	private final TextView mUpdated;
	/**
	 * Both the padding that hides the header and the drag distance needed to reach RELEASE.
	 */
	private final int mHeaderHeight;
	/**
	 * Y position where tracking began; the pull is measured from here.
	 */
	private float mStartY;
	/**
	 * True only while a gesture is being followed with the first row visible.
	 */
	private boolean mTracking;

	public VelremexRefreshListView(Context context) {
		this(context, null);
	}

	public VelremexRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.listview_refresh_header, this, false);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		// Unspecified specs let the header report its natural height before it has a parent.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		// Added with no data and as not selectable, so taps on the header give no item click.
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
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
		// Zero padding shows the whole header at rest.
		setHeaderPadding(0);
	}

	/**
	 * Ends a refresh: the header hides and shows the time of this update.
	 */
	public final void onRefreshComplete() {
		mRefreshState = REFRESH_DONE;
		mTips.setText(R.string.refresh_pull);
		// Stamps the current time as month-day hour:minute.
		mUpdated.setText(mContext.getString(R.string.refresh_updated, DateUtils.toDateString(DateUtils.getCurrtentTimes(), "MM-dd HH:mm")));
		setHeaderPadding(-mHeaderHeight);
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press counts only when the first row, the header, is visible.
			mTracking = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began further down starts tracking once the list reaches the top. The
			// start point is reset there so the header does not jump.
			if (!mTracking && getFirstVisiblePosition() == 0) {
				mTracking = true;
				mStartY = ev.getY();
			}
			if (mTracking && mRefreshState != REFRESH_RUNNING) {
				// The header moves at half the finger's distance. With a 60 px header, a 150 px
				// drag gives pulled 75, padding 15 and RELEASE. A 100 px drag gives pulled 50,
				// padding -10 and PULL.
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
			// A cancelled gesture is handled like a lift.
			mTracking = false;
			// Lifting in RELEASE keeps the header shown as RUNNING and calls the listener once.
			// Lifting in PULL hides it. In DONE or RUNNING nothing changes.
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
}
