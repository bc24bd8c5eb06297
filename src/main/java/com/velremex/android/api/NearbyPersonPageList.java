/*
 * Holds one page of nearby-person results. The page counts are boxed and may be null, and datas
 * holds the users as set, with no check against the counts.
 */
package com.velremex.android.api;

import java.util.List;

/**
 * A page of nearby people.
 */
public class NearbyPersonPageList {

	private Integer totalPage;
	private Integer currentPage;
	private List<VelremexUser> datas;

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

	public List<VelremexUser> getDatas() {
		return datas;
	}

	public void setDatas(List<VelremexUser> datas) {
		this.datas = datas;
	}

}
