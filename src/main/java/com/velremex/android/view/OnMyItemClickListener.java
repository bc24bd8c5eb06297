package com.velremex.android.view;

/**
 * 点击回调函数
 */
public interface OnMyItemClickListener {

	/**
	 * 点击方法
	 * 
	 * @param position 位置
	 */
	public void onMyItemClick(int position);
}
