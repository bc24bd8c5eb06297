/*
 * Lists journey cars as check rows, each showing a name and its empty seat count. Cars arrive
 * through loadCardList, which appends them and keeps only activated cars when no click listener is
 * given; clear empties the list. A tap on a row's left area passes the row position to the
 * listener. The check image follows each car's activation flag.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

public final class MyinfoCarAdapter extends VelremexAdapter {
	/**
	 * Grows with each loadCardList call and is emptied only by clear.
	 */
	private final List<JourneyCar> carList = new ArrayList<JourneyCar>();
	private OnMyItemClickListener onMyClickListener;
	public MyinfoCarAdapter(Activity activity,OnMyItemClickListener onMyClickListener) {
		super(activity);
		this.onMyClickListener = onMyClickListener;
		carList.clear();
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public JourneyCar getItem(int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyinfoCarHolder holder ;
		
		if (convertView == null) {
		 	 holder = new MyinfoCarHolder ();
			 convertView = mInflater.inflate(R.layout.commom_listview_item, null);
			 holder.leftChick = (LinearLayout) convertView.findViewById(R.id.commom_listview_item_left_layout);
			 holder.leftImg = (ImageView) convertView.findViewById(R.id.commom_listview_item_check);
			 holder.name = (TextView) convertView.findViewById(R.id.commom_listview_item_name);
			 holder.number = (TextView) convertView.findViewById(R.id.commom_listview_item_number);
			 holder.rightImg = (ImageView) convertView.findViewById(R.id.commom_listview_item_right_img);
			 convertView.setTag(holder);
		}else {
			holder = (MyinfoCarHolder) convertView.getTag();
		}
		JourneyCar car = getItem(position);
		// Cars without a name are labelled by their car number instead.
		if(StringUtils.isEmpty(car.getName())) {
			holder.name.setText(car.getCarno());
		}else {
			holder.name.setText(car.getName());
		}
		if(car.isActivation()) {
			holder.leftImg.setImageResource(R.drawable.check_select);
		}else {
			holder.leftImg.setImageResource(R.drawable.check_normal);
		}
		// Set on every bind so a recycled row reports its current position; a null listener makes
		// taps do nothing.
		holder.leftChick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onMyClickListener != null) {
				onMyClickListener.onMyItemClick(position);
				}
			}
		});
		// A null seat count shows as 0. String.valueOf passes text, because setText with an int
		// would be taken as a string resource id.
		holder.number.setText(String.valueOf(car.getEmptyseats() == null ? 0 :car.getEmptyseats()));
		return convertView;
	}
	
	
	/**
	 * Appends rather than replaces, so loading the same cars twice lists them twice; call clear
	 * first to replace the list. A null list changes nothing and triggers no refresh.
	 */
	public void loadCardList(List<JourneyCar> list){
	    // without a listener only activated cars are shown
	    boolean canModify = (onMyClickListener != null);
		if(list != null){
			for (final JourneyCar car : list) {
			    if(canModify || car.isActivation()){
				carList.add(car); 
			    }
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		carList.clear();
		notifyDataSetChanged();
	}
	class MyinfoCarHolder{
		LinearLayout leftChick;
		ImageView leftImg;
		TextView name;
		TextView number;
		ImageView rightImg;
	}
}
