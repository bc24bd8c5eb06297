/*
 * Lifecycle callbacks shared by list views: reload, return to the page and release data, plus two
 * list-state constants.
 */
package com.velremex.android.view;

public interface VelremexListViewListener {

	public final static int LIST_STATE_CLEAR = 0xFF0001;

	public final static int LIST_STATE_NORMAL = 0xFF0002;
	
	/**
	 * 重新加载Listview
	 */
	public void onReload();

	/**
	 * 返回到当前页面
	 */
	public void onResume();
	
	/**
	 * 销毁数据
	 */
	public void onDestory();
}
