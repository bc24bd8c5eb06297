package com.velremex.android.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.R;

import org.zw.android.framework.impl.FrameworkFacade;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paged list with a pull-down header and a "more" footer. Dragging down from the top past the
 * header's height and releasing calls the refresh listener; a tap on the footer, or a stop on the
 * last row, asks for the next page while hasNextPage(), one request at a time. resetAll() ends
 * either. The header is row 0, so item rows start at position 1. Like VelremexListView, image
 * loading pauses while flinging; unlike it, the list lives in a FragmentActivity, which
 * subclasses use as mContext to start screens and open popups.
 */
public abstract class PullRefreshListView extends ListView implements AbsListView.OnScrollListener,
		VelremexListViewListener {

	/**
	 * Called when the list is pulled down past its header and released. Inherited by the
	 * subclasses, so they name it without an import in any package.
	 */
	public interface OnRefreshListener extends com.velremex.android.widget.OnRefreshListener {
	}

	private static final int STATE_IDLE = 2;
	private static final int STATE_LOAD = 4;

	private static final int REFRESH_DONE = 0;
	private static final int REFRESH_PULL = 1;
	private static final int REFRESH_RELEASE = 2;
	private static final int REFRESH_RUNNING = 3;

	protected FragmentActivity mContext;
	protected AppHandler mHandler;

	private int state = STATE_IDLE;
	private final View mHeader;
	private final TextView mTips;
	private final TextView mUpdated;
	private final int mHeaderHeight;
	private final View mFooter;
	private final TextView mFooterText;
	private final View mFooterProgress;
	private boolean mFooterShown;
	private com.velremex.android.widget.OnRefreshListener mRefreshListener;
	private int mRefreshState = REFRESH_DONE;
	private float mStartY;
	private boolean mTracking;

	public PullRefreshListView(Context context) {
		this(context, null);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (FragmentActivity) context;
		// Subclasses' handlers are made here, once mContext is set.
		mHandler = getMessageHandler();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.listview_refresh_header, this, false);
		mTips = (TextView) mHeader.findViewById(R.id.head_tipsTextView);
		mUpdated = (TextView) mHeader.findViewById(R.id.head_lastUpdatedTextView);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(mHeader, null, false);

		mFooter = inflater.inflate(R.layout.item_load_more_layout, this, false);
		mFooterText = (TextView) mFooter.findViewById(R.id.bnt_load_more);
		mFooterProgress = mFooter.findViewById(R.id.bnt_load_more_progress);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextPage();
			}
		});
		setOnScrollListener(this);
	}

	public final void setonRefreshListener(com.velremex.android.widget.OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Shows or hides the last-updated line of the pull-down header.
	 */
	protected final void setHeaderContentView(boolean show) {
		mUpdated.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the "more" footer (true) or takes it away.
	 */
	protected final void addNextPageView(boolean show) {
		if (show && !mFooterShown) {
			addFooterView(mFooter, null, false);
		} else if (!show && mFooterShown) {
			removeFooterView(mFooter);
		}
		mFooterShown = show;
	}

	/**
	 * Ends a refresh or a page load: the header hides, the footer can be tapped again, and the
	 * end of the list may ask for the next page again.
	 */
	protected final void resetAll() {
		if (mRefreshState != REFRESH_DONE) {
			mRefreshState = REFRESH_DONE;
			mTips.setText(R.string.refresh_pull);
			mUpdated.setText(mContext.getString(R.string.refresh_updated,
					new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date())));
			setHeaderPadding(-mHeaderHeight);
		}
		mFooterText.setEnabled(true);
		mFooterProgress.setVisibility(View.GONE);
		setIdleState();
	}

	protected final void setCacheColor(ListView list) {
		list.setDividerHeight(9);
		list.setCacheColorHint(0);
		list.setDivider(null);
	}

	protected final void setIdleState() {
		state = STATE_IDLE;
	}

	protected AppHandler getMessageHandler() {
		return new AppHandler(mContext);
	}

	protected abstract boolean hasNextPage();

	protected abstract void onLoadNextPage();

	private void loadNextPage() {
		if (state == STATE_IDLE && hasNextPage()) {
			state = STATE_LOAD;
			mFooterText.setEnabled(false);
			mFooterProgress.setVisibility(View.VISIBLE);
			onLoadNextPage();
		}
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			FrameworkFacade.getFrameworkFacade().getBitmapDownloader().onPause();
		} else {
			FrameworkFacade.getFrameworkFacade().getBitmapDownloader().onResume();
		}
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
				// The header follows half the finger's way down.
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
				mRefreshState = REFRESH_RUNNING;
				mTips.setText(R.string.refresh_running);
				setHeaderPadding(0);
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
