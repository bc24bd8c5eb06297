package com.velremex.android.widget;

/**
 * Called when the user pulls a VelremexRefreshListView down past its header.
 */
public interface OnRefreshListener {
	void onRefresh();
}
