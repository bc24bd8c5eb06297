/*
 * Adapter for a list of text choices, each with an optional icon, where at most one row shows a
 * selected marker. statusList keeps one flag per string; setOnSelected sets exactly one of them
 * and redraws, and getView reads the flag to show or hide the marker.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;

import java.util.ArrayList;

public class SingleChoiceAdapter extends VelremexAdapter {

	private SingleChoiceHolder holder;

	private LayoutInflater listContainer;

	private String[] strings;

	private int[] imgs;

	private ArrayList<Boolean> statusList;


	/**
	 * strings must be non-null here. If imgs is given, it needs an entry for every string. Every
	 * row starts unselected.
	 */
	public SingleChoiceAdapter(Context context, String[] strings, int[] imgs) {
		super(context);
		listContainer = LayoutInflater.from(context);
		this.strings = strings;
		this.imgs = imgs;
		statusList = new ArrayList<Boolean>();
		for (int i = 0; i < strings.length; i++) {
			statusList.add(false);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnSelected(int id) {
		// Out-of-range ids are ignored, and the current selection stays as it is.
		if (statusList == null || id < 0 || id >= statusList.size())
			return;
		for (int i = 0; i < statusList.size(); i++) {
			if (i == id) {
				statusList.set(i, true);
			} else
				statusList.set(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return strings != null ? strings.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a holder with the found child views is created once per inflated row
		// and read back from the tag.
		if (convertView == null) {
			holder = new SingleChoiceHolder();
			convertView = listContainer.inflate(R.layout.spinner_layout, null);
			holder.txt = (TextView) convertView.findViewById(R.id.spinner_txt);
			holder.img = (ImageView) convertView.findViewById(R.id.spinner_img);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.spinner_status);
			holder.bLine = (ImageView) convertView.findViewById(R.id.spinner_bootom);
			convertView.setTag(holder);
		}
		boolean status = statusList.get(position);
		holder = (SingleChoiceHolder) convertView.getTag();
		holder.txt.setText(strings[position]);
		// The bottom separator is hidden on the last row only.
		if (position == strings.length - 1) {
			holder.bLine.setVisibility(View.GONE);
		} else
			holder.bLine.setVisibility(View.VISIBLE);
		// With no icon array, the icon view is hidden on every row.
		if (imgs == null)
			holder.img.setVisibility(View.GONE);
		else
			holder.img.setImageResource(imgs[position]);
		if (status) {
			holder.statusImage.setVisibility(View.VISIBLE);
		} else
			holder.statusImage.setVisibility(View.INVISIBLE);
		return convertView;
	}

	class SingleChoiceHolder {
		TextView txt;
		ImageView img;
		ImageView statusImage;
		ImageView bLine;
	}
}
