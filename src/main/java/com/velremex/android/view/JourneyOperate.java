package com.velremex.android.view;

/**
 * Selects which JourneyComponent query JourneyListView runs. ALL and Classify issue the same
 * query.
 */
public enum JourneyOperate {
	/**
	 * 所有行程
	 */
	ALL,
	/**
	 * 精选行程
	 */
	Boutique,
	/**
	 * 搜索行程
	 */
	Search,
	/**
	 * 分类行程
	 */
	Classify;
}
