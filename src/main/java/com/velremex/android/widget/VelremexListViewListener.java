package com.velremex.android.widget;

/**
 * Methods every VelremexListView implements, besides its abstract onLoadNextPage.
 */
public interface VelremexListViewListener {
	/** 清理 **/
	public static final int LIST_STATE_CLEAR = 0xff0001;
	/** 初始化 **/
	public static final int LIST_STATE_NORMAL = 0xff0002;

	/** 重新加载最新数据 **/
	public void onReload();

	public void onDestory();

	public void onResume();
}
