/*
 * Wraps one page of journeys together with the total page count and the current page number.
 */
package com.velremex.android.api;

import java.util.Collections;
import java.util.List;

public class JourneyPageList {
	private Integer totalPage;// 总页数
	private Integer currentPage;// 当前页
	private List<Journey> datas;// 行程列表

	public JourneyPageList() {
		totalPage = 0;
		currentPage = 0;
		datas = Collections.<Journey>emptyList();
	}
	
	/**
	 * Rounds the item total up to whole pages: 25 gives 2 + 1 = 3, 20 gives 2, and 0 gives 0. page
	 * is stored without a range check. A null list becomes the shared immutable empty list, so
	 * adding to it throws.
	 */
	public JourneyPageList(int totoal,int page,List<Journey> datas) {
		// 每页10条
		this.totalPage = totoal / 10 + (totoal % 10 > 0 ? 1 :0);
		this.currentPage = page;
		if (null == datas) {
			this.datas=Collections.<Journey>emptyList();
		}else {
			this.datas=datas;
		}
		
	}
	
	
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

	public List<Journey> getDatas() {
		return datas;
	}

	public void setDatas(List<Journey> datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		return "JourneyPageList [totalPage=" + totalPage + ", currentPage="
				+ currentPage + ", datas=" + datas + "]";
	}
}
