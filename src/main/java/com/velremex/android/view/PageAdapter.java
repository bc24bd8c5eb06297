/*
 * Base for adapters whose items arrive page by page; subclasses supply getView. loadPageData
 * merges each page into mList, replacing items equal to ones already held and appending the rest,
 * and records the page index and count for subclasses. clear empties the list and resets both
 * counters.
 */
package com.velremex.android.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据Adapter
 */
public abstract class PageAdapter<T> extends VelremexAdapter {

	protected final List<T> mList = new ArrayList<T>();

	protected int pageIndex = 0;
	protected int pageCount = 0;

	public PageAdapter(Context context) {
		super(context);
		mList.clear();
	}

	public void removeItem(T item) {
		if (item != null) {
			// Removes only the first element equal to the item.
			mList.remove(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return mList.size();
	}

	@Override
	public final T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	public void loadPageData(List<T> list, int pageIndex, int pageCount) {
		this.pageCount = pageCount;
		this.pageIndex = pageIndex;

		List<T> temp = mList;
		for (T t : list) {
			// Items are matched by equals, for example holding A and B, a page of B2 and C, where
			// B2 equals B, gives A, B2, C.
			int index = temp.indexOf(t);
			if (index >= 0) {
				temp.set(index, t);
			} else {
				temp.add(t);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		// The base adapter's state is reset before the page data here.
		super.clear();
		mList.clear();
		pageCount = 0;
		pageIndex = 0;
		notifyDataSetChanged();
	}
}
