/*
 * Base ListView whose scroll callbacks pause the shared bitmap downloader during flings and ask
 * the subclass for the next page once scrolling stops with the last row visible. A two-value state
 * guards that request: it moves from STATE_IDLE to STATE_LOAD before onLoadNextPage and goes back
 * to idle only when setIdleState is called. This allows one page request at a time.
 */
package com.velremex.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.R;

import org.zw.android.framework.impl.FrameworkFacade;

public abstract class VelremexListView extends ListView implements AbsListView.OnScrollListener, VelremexListViewListener {
	static final int STATE_IDLE = 0x02;

	static final int STATE_LOAD = 0x04;

	private int state;

	protected Context mContext;
	
	protected AppHandler mHandler;

	protected Activity mActivity;

	public VelremexListView(Context context) {
		this(context, null);
	}

	public VelremexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// This runs inside the base constructor, so an override of getMessageHandler sees the
		// subclass's own fields still unset.
		this.mHandler = getMessageHandler();
		if (mContext instanceof Activity) {
			mActivity = (Activity) mContext;
		}
		setIdleState();
	}

	protected final void uniteListView(ListView list) {
		// uniteListView and setCacheColor both set a divider height of 9 and a cache colour hint
		// of 0. They differ only in the divider: hengxian here, none in setCacheColor.
		list.setDividerHeight(9);
		list.setCacheColorHint(0);
		list.setDivider(mContext.getResources().getDrawable(R.drawable.hengxian));
	}

	protected final void setCacheColor(ListView list) {
		list.setDividerHeight(9);
		list.setCacheColorHint(0);
		list.setDivider(null);
	}
	
	protected final void setIdleState(){
		this.state = STATE_IDLE;
	}

	protected AppHandler getMessageHandler() {
		return new AppHandler(mContext);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every state other than a fling resumes the downloader, so images load while idle or
		// during touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			FrameworkFacade.getFrameworkFacade().getBitmapDownloader().onPause();
		else
			FrameworkFacade.getFrameworkFacade().getBitmapDownloader().onResume();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes any header and footer rows, so this compares against the last
			// position of the whole list.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (this.state == STATE_IDLE) {
					this.state = STATE_LOAD;
					onLoadNextPage();
				}
			}
		}
	}
	
	protected abstract void onLoadNextPage();

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
