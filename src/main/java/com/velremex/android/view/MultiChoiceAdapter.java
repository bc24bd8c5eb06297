/*
 * Binds a string array to rows, each showing a check image chosen from the Boolean at the same
 * index in multiChoice, plus a bottom line that is hidden on the last row. The caller owns
 * multiChoice and changes it; each bind reads it again, so notifyDataSetChanged after a change
 * redraws the checks.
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

public class MultiChoiceAdapter extends VelremexAdapter {
	private LayoutInflater listContainer;
	private String[] strings;
	private ArrayList<Boolean> multiChoice;
	/**
	 * A single field reused across calls, set from the row's tag on every bind.
	 */
	private MultiChoiceHolder holder;

	public MultiChoiceAdapter(Context context, String[] strings, ArrayList<Boolean> multiChoice) {
		super(context);
		this.listContainer = LayoutInflater.from(context);
		this.strings = strings;
		this.multiChoice = multiChoice;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MultiChoiceHolder();
			convertView = listContainer.inflate(R.layout.multi_spinner_layout, null);

			holder.txt = (TextView) convertView.findViewById(R.id.multi_spinner_layout_txt);
			holder.bLine = (ImageView) convertView.findViewById(R.id.multi_spinner_layout_bline);
			holder.check = (ImageView) convertView.findViewById(R.id.multi_spinner_layout_check);
			convertView.setTag(holder);
		}
		// Runs for both new and recycled rows, since a new row's holder was stored as its tag just
		// above.
		holder = (MultiChoiceHolder) convertView.getTag();
		holder.txt.setText(strings[position]);
		// multiChoice needs an entry for every string position.
		if (multiChoice.get(position)) {
			holder.check.setImageResource(R.drawable.ic_check_select_state);
		} else {
			holder.check.setImageResource(R.drawable.ic_check_normal_state);
		}
		// Only the final row drops its line, for example position 3 of 4 strings.
		if (position == strings.length - 1) {
			holder.bLine.setVisibility(View.GONE);
		} else {
			holder.bLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class MultiChoiceHolder {
		TextView txt;
		ImageView bLine;
		ImageView check;
	}
}
