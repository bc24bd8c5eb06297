package com.velremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velremex.android.api.City;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Province or city names of the nearby "travel" screens, one row each.
 */
public final class CityAdapter extends VelremexAdapter {

	private final List<City> mList = new ArrayList<City>();

	public CityAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public City getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}

	/**
	 * Shows the given cities in place of the current ones; a null list empties the rows.
	 */
	public void updateList(List<City> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
}
