/*
 * Scroll view with pull-to-refresh limited to pulling from the top; the list-listener lifecycle
 * methods it implements are all empty.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class PullRefreshScrollView extends PullToRefreshScrollView implements
		VelremexListViewListener {

	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onReload() {

	}

	@Override
	public void onDestory() {
	}

}
