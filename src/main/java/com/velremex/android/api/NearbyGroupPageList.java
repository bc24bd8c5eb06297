/*
 * Holds one page of nearby-group results. The page counts are boxed and may be null, and datas
 * holds the groups as set, with no check against the counts.
 */
package com.velremex.android.api;

import java.util.List;

/**
 * A page of nearby groups.
 */
public class NearbyGroupPageList {

	private Integer totalPage;
	private Integer currentPage;
	private List<VelremexGroup> datas;

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public List<VelremexGroup> getDatas() {
		return datas;
	}

	public void setDatas(List<VelremexGroup> datas) {
		this.datas = datas;
	}

}
