package com.velremex.android.widget;

/**
 * Same three methods as VelremexListViewListener, without its state constants.
 */
public interface ViewStatusListener {

	/** 重新加载最新数据 **/
	public void onReload();

	public void onDestory();

	public void onResume();
}
