package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.ui.R;

/**
 * A vertical layout with a pull-down header above its content: dragging down while the content
 * (a list or scroll view) is at its top, past the header's height, and releasing starts a refresh
 * (the header-refresh listener is called) until onHeaderRefreshComplete.
 */
public class PullRefreshLinearLayout extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh();
	}

	private final View mHeader;
	private final TextView mTips;
	private final TextView mUpdated;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mListener;
	private boolean mRefreshing;
	private boolean mReleaseToRefresh;
	private float mStartY;

	public PullRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.listview_refresh_header, this, false);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		addView(mHeader, 0);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh: the header hides and shows the time of this update.
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mReleaseToRefresh = false;
		mTips.setText(R.string.refresh_pull);
		mUpdated.setText(getContext().getString(R.string.refresh_updated,
				DateUtils.toDateString(DateUtils.getCurrtentTimes(), "MM-dd HH:mm")));
		setHeaderPadding(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over the gesture only for a downward drag while the content is at its top.
			return !mRefreshing && ev.getY() - mStartY > mTouchSlop && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int pulled = (int) ((ev.getY() - mStartY) / 2);
			setHeaderPadding(Math.max(pulled, 0) - mHeaderHeight);
			mReleaseToRefresh = pulled >= mHeaderHeight;
			mTips.setText(mReleaseToRefresh ? R.string.refresh_release : R.string.refresh_pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mReleaseToRefresh) {
				mRefreshing = true;
				mTips.setText(R.string.refresh_running);
				setHeaderPadding(0);
				if (mListener != null) {
					mListener.onHeaderRefresh();
				}
			} else {
				setHeaderPadding(-mHeaderHeight);
			}
			return true;
		}
		return false;
	}

	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() == 0;
		}
		return true;
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}
}
