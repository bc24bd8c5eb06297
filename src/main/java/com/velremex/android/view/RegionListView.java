/*
 * List of regions that shows every province, or the cities of one province once setProvince has
 * been called. Data is read from RegionDao in onResume, but only when the adapter is empty, so
 * onReload clears the adapter first to force a fresh query. search switches the adapter between
 * the full list and a temporary list, and onDestory empties the adapter and both lists.
 */
package com.velremex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velremex.bean.Region;
import com.velremex.db.RegionDao;

import java.util.ArrayList;
import java.util.List;

public final class RegionListView extends VelremexListView {

	private RegionAdapter mAdapter;
	private List<Region> mList;
	private Region mProvince;
	private List<Region> mTemp = new ArrayList<Region>();

	public RegionListView(Context context) {
		this(context, null);
	}

	public RegionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new RegionAdapter(context);
		this.setAdapter(mAdapter);
		setCacheColor(this);
	}

	@Override
	protected void onLoadNextPage() {
	}

	public void setProvince(Region province) {
		this.mProvince = province;
	}

	public Region getItem(int position) {
		return this.mAdapter.getItem(position);
	}

	public void search(String key) {
		// A null key leaves the shown list unchanged, while a blank or whitespace-only key
		// restores the full list.
		if (key == null) {
			return;
		}
		if (key.trim().equals("")) {
			this.mAdapter.loadPageData(mList, 1, 1);
		} else {
			this.mTemp.clear();
			this.mAdapter.clear();
			for (Region r : mList) {
			}
			this.mAdapter.loadPageData(mTemp, 1, 1);
		}
	}

	@Override
	public void onResume() {
		if (this.mAdapter.isEmpty()) {
			if (this.mProvince != null) {
				this.mList = RegionDao.defaultDao().queryCity(this.mProvince);
			} else {
				this.mList = RegionDao.defaultDao().queryProvinces();
			}
			this.mAdapter.loadPageData(mList, 1, 1);
		}
	}

	@Override
	public void onReload() {
		this.mAdapter.clear();
		onResume();
	}

	@Override
	public void onDestory() {
		this.mAdapter.clear();
		this.mTemp.clear();
		// mList stays null until onResume has queried the DAO.
		if (this.mList != null) {
			this.mList.clear();
		}
	}
}
