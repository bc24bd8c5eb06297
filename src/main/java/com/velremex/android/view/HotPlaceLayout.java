/*
 * Shows hot regions as a grid of tappable cells, four per row, and reports a tap to the registered
 * OnHotPlaceClick. onReload rebuilds everything: it drops the old rows, refills hotRegions through
 * queryHot, then adds one HotPlaceHolder row for every four regions and fills its cells in list
 * order. Each filled cell carries its Region as its view tag, so one shared click listener reads
 * the tag back and forwards it.
 */
package com.velremex.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.Region;
import com.velremex.db.RegionDao;
import com.velremex.db.SystemDao;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 热门标签
 */
public final class HotPlaceLayout extends BaseLinearlayout {

	/**
	 * Stacks rows vertically on a white background, with a small bottom padding below the last
	 * row.
	 */
	public HotPlaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.padding_5));
	}

	public HotPlaceLayout(Context context) {
		this(context, null);
	}

	/**
	 * List order fixes grid position: region i goes to row i / 4, cell i % 4.
	 */
	private List<Region> hotRegions = new ArrayList<Region>();
	/**
	 * May be null, in which case taps are ignored.
	 */
	private OnHotPlaceClick mClick;

	public void setHotPlaceClick(OnHotPlaceClick l) {
		mClick = l;
	}

	/**
	 * Appends to hotRegions without clearing it, so callers must clear it first. If no hot regions
	 * come back, it falls back to querying five fixed city names in order. A city lookup that
	 * returns null is skipped.
	 */
	private void queryHot() {
		List<Region> regions = SystemDao.defaultDao().queryHotRegion();
		if (regions == null || regions.isEmpty()) {
			regions = new ArrayList<Region>();
			String[] cities = { "成都", "云南", "西安", "杭州", "拉萨" };
			for (String city : cities) {
				List<Region> cityRegion = RegionDao.defaultDao().queryCity(city);
				if (cityRegion != null) {
					regions.addAll(cityRegion);
				}
			}
		}

		if (regions != null) {
			for (Region reg : regions) {
				hotRegions.add(reg);
			}
		}
	}

	@Override
	public void onReload() {
		// Old rows and regions are dropped before queryHot appends, so repeated reloads do not
		// stack duplicate rows or regions.
		removeAllViews();
		hotRegions.clear();
		queryHot();

		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four cells of a row get this listener. A cell that was never filled has no
				// tag, so the region passed on is null.
				Region region = (Region) v.getTag();
				if (mClick != null) {
					mClick.onClick(region);
				}
			}
		};

		int size = hotRegions.size();
		HotPlaceHolder row = null;
		for (int i = 0; i < size; i++) {
			// Example: i = 5 gives index 1, the second cell of the second row.
			int index = i % 4;
			Region region = hotRegions.get(i);
			// A row is created only at index 0, so row is non-null in every branch below.
			if (index == 0) {
				row = new HotPlaceHolder();
				// The holder's cell fields are used right after this call, so it must bind them as
				// well as return the row's view.
				View view = InjectCore.injectOriginalObject(row);
				addView(view);
				row.layout1.setOnClickListener(click);
				row.layout2.setOnClickListener(click);
				row.layout3.setOnClickListener(click);
				row.layout4.setOnClickListener(click);
			}

			if (index == 0) {
				row.layout1.setTag(region);
				row.layout1.setVisibility(View.VISIBLE);
				row.name1.setText(region.getCityName());
			} else if (index == 1) {
				row.layout2.setTag(region);
				row.layout2.setVisibility(View.VISIBLE);
				row.name2.setText(region.getCityName());
			} else if (index == 2) {
				row.layout3.setTag(region);
				row.layout3.setVisibility(View.VISIBLE);
				row.name3.setText(region.getCityName());
			} else if (index == 3) {
				row.layout4.setTag(region);
				row.layout4.setVisibility(View.VISIBLE);
				row.name4.setText(region.getCityName());
			}
		}

	}

	/**
	 * One grid row: four cell containers, each with a label for the city name.
	 */
	@InjectLayout(layout = R.layout.item_hot_place_layout)
	private class HotPlaceHolder {
		@InjectView(id = R.id.hot_place_1)
		RelativeLayout layout1;
		@InjectView(id = R.id.hot_place_1_name)
		TextView name1;
		@InjectView(id = R.id.hot_place_2)
		RelativeLayout layout2;
		@InjectView(id = R.id.hot_place_2_name)
		TextView name2;
		@InjectView(id = R.id.hot_place_3)
		RelativeLayout layout3;
		@InjectView(id = R.id.hot_place_3_name)
		TextView name3;
		@InjectView(id = R.id.hot_place_4)
		RelativeLayout layout4;
		@InjectView(id = R.id.hot_place_4_name)
		TextView name4;
	}

	/**
	 * Receives the Region of the tapped cell.
	 */
	public interface OnHotPlaceClick {

		public void onClick(Region region);
	}

}
