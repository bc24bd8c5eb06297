/*
 * Lists an array of strings, each optionally with an icon from a parallel array of resource ids,
 * in a spinner item layout whose bottom divider is hidden on the last row.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;

public class SingleChoiceAdapter extends BaseAdapter {

	private int[] imgs;
	private LayoutInflater listContainer;
	private String[] strings;
	/**
	 * Reassigned from the row's tag on every getView call, so it refers only to the row being
	 * bound at that moment.
	 */
	private SingleChoiceHolder holder;

	public SingleChoiceAdapter(Context pcontext, String[] strings, int[] imgs) {
		this.listContainer = LayoutInflater.from(pcontext);
		this.strings = strings;
		this.imgs = imgs;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null string array gives an empty list.
		return strings != null ? strings.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new SingleChoiceHolder();

			convertView = listContainer.inflate(R.layout.spinner_layout, null);
			holder.txt = (TextView) convertView.findViewById(R.id.spinner_txt);
			holder.img = (ImageView) convertView.findViewById(R.id.spinner_img);
			holder.bLine = (ImageView) convertView
					.findViewById(R.id.spinner_bootom);
			convertView.setTag(holder);
		}
		holder = (SingleChoiceHolder) convertView.getTag();
		holder.txt.setText(strings[position]);
		// Only the last row hides its divider. Every other row sets it visible again, because a
		// recycled former last row may be reused elsewhere.
		if (position == strings.length - 1) {
			holder.bLine.setVisibility(View.GONE);
		} else {
			holder.bLine.setVisibility(View.VISIBLE);
		}
		// With no icon array every row hides its icon. Otherwise imgs is indexed by the same
		// position as strings.
		if (imgs == null)
			holder.img.setVisibility(View.GONE);
		else
			holder.img.setImageResource(imgs[position]);
		return convertView;
	}

	class SingleChoiceHolder {
		TextView txt;
		ImageView img;
		ImageView bLine;
	}
}
