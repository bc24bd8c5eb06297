package com.velremex.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list answer: its rows, the total row count, the page count and this page's index.
 * fromType tells where the page came from: -1 the local cache, 1 the server.
 */
public class PageInfo<T> {

	private int total;
	private int pageCount;
	private int pageIndex;
	private int fromType;
	private final List<T> datas = new ArrayList<T>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public List<T> getDatas() {
		return datas;
	}

	/**
	 * Null rows are skipped.
	 */
	public void addObject(T object) {
		if (object != null) {
			datas.add(object);
		}
	}

	/**
	 * Null rows are skipped.
	 */
	public void addObjects(List<T> objects) {
		for (T object : objects) {
			addObject(object);
		}
	}
}
