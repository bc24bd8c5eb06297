/*
 * Supplies rows for a multi-choice picker, one per label in the string array. Each row's check
 * image shows the Boolean at the same index of the caller's multiChoice list. That list is the
 * caller's own object and is read on every bind, so changing it and calling notifyDataSetChanged
 * updates the checks.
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

import java.util.ArrayList;

public class MultiChoiceAdapter extends BaseAdapter {
    
    private LayoutInflater listContainer;
	private String[] strings;
	/**
	 * Must hold at least as many entries as strings; getView reads it by row position.
	 */
	private ArrayList<Boolean> multiChoice;
	/**
	 * Holder of the row bound last; getView overwrites it from the row's tag on every call.
	 */
	private MultiChoiceHolder holder;
	
	class MultiChoiceHolder {
		TextView txt;
		ImageView bLine;
		ImageView check;
	}
	
	public MultiChoiceAdapter(Context context,String[] strings,ArrayList<Boolean> multiChoice) {
		listContainer = LayoutInflater.from(context);
		this.strings = strings;
		this.multiChoice = multiChoice;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// The row count comes from the labels alone, not from multiChoice.
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null) {
            holder = new MultiChoiceHolder();
            convertView = listContainer.inflate(R.layout.multi_spinner_layout,null);
            holder.txt = (TextView) convertView.findViewById(R.id.multi_spinner_layout_txt);
            holder.bLine = (ImageView) convertView.findViewById(R.id.multi_spinner_layout_bline);
            holder.check = (ImageView) convertView.findViewById(R.id.multi_spinner_layout_check);
            convertView.setTag(holder);
        }
        
        // Read back on both the new-row and recycled-row paths, since the tag set above is the
        // same holder.
        holder = (MultiChoiceHolder) convertView.getTag();
        holder.txt.setText(strings[position]);
        if(multiChoice.get(position)) {
        	holder.check.setImageResource(R.drawable.check_select);
        }else {
        	holder.check.setImageResource(R.drawable.check_normal);
        }
        // the last item has no bottom line
        if(position == strings.length - 1 ) {
        	holder.bLine.setVisibility(View.GONE);
        }else {
        	holder.bLine.setVisibility(View.VISIBLE);
        }
		return convertView;
	}

}
