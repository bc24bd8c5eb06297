/*
 * Lists journey equipment as check rows showing name and quantity. The constructor copies the
 * given items once, keeping only activated items when no click listener is given; in that case the
 * list is display-only. The check image follows each item's activation flag, and a tap on a row's
 * left area hands its position to the listener.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.ui.R;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

public final class MyinfoEquipmentAdapter extends VelremexAdapter {
	/**
	 * Filled only in the constructor; this class adds no method to add or reload items.
	 */
	private final List<JourneyEquipment> mList = new ArrayList<JourneyEquipment>();
	private OnMyItemClickListener onMyClickListener;
	public MyinfoEquipmentAdapter(Activity activity,List<JourneyEquipment> list,OnMyItemClickListener onMyClickListener) {
		super(activity);
		this.onMyClickListener = onMyClickListener;
		// without a listener only activated entries are shown
		boolean canModify = (onMyClickListener != null);
		for (final JourneyEquipment eq : list) {
			// With a listener, inactive items stay listed and show unchecked, so they can be
			// picked.
			if(canModify || eq.isActivation()){
				mList.add(eq);
			}
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public JourneyEquipment getItem(int position) { return mList.get(position); }

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JourneyEquipment equipment = getItem(position);
			MyinfoHolder holder ;

			if (convertView == null) {
			 	 holder = new MyinfoHolder ();
				 convertView = mInflater.inflate(R.layout.commom_listview_item, null);
				 holder.leftChick = (LinearLayout) convertView.findViewById(R.id.commom_listview_item_left_layout);
				 holder.name = (TextView) convertView.findViewById(R.id.commom_listview_item_name);
				 holder.number = (TextView) convertView.findViewById(R.id.commom_listview_item_number);
				 holder.leftImg = (ImageView) convertView.findViewById(R.id.commom_listview_item_check);
				 holder.rightImg = (ImageView) convertView.findViewById(R.id.commom_listview_item_right_img);
				 convertView.setTag(holder);
			}else {
				holder = (MyinfoHolder) convertView.getTag();
			}

			if(equipment.isActivation()){
				holder.leftImg.setImageResource(R.drawable.check_select);
			}else{
				holder.leftImg.setImageResource(R.drawable.check_normal);
			}
			// Replaced on each bind so a recycled row reports its current position; a null
			// listener makes taps do nothing.
			holder.leftChick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				if(onMyClickListener != null){
					onMyClickListener.onMyItemClick(position);
				}
				}
			});
			holder.name.setText(equipment.getName());
			// Concatenation turns the quantity into text, so setText never treats it as a string
			// resource id.
			holder.number.setText(equipment.getQuantity()+"");
			return convertView;
	}




	class MyinfoHolder {
			LinearLayout leftChick;
			ImageView leftImg;
			TextView name;
			TextView number;
			ImageView rightImg;
	}
}
