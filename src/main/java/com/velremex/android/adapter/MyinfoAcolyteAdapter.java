/*
 * Lists journey parties as check rows for a selection screen. The constructor copies the given
 * parties once. Without a click listener the rows are read-only and only activated parties are
 * kept. Each row's check image shows whether its party is activated, and a tap on the left area
 * reports the row position to the listener, which handles any change of state.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.JourneyParties;
import com.velremex.android.ui.R;
import com.velremex.android.widget.OnMyItemClickListener;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

public final class MyinfoAcolyteAdapter extends VelremexAdapter{
	/**
	 * Filled only in the constructor; later changes to the caller's list are not reflected here.
	 */
	private final List<JourneyParties> mList = new ArrayList<JourneyParties>();
	private OnMyItemClickListener onMyClickListener;
	public MyinfoAcolyteAdapter(Activity activity,List<JourneyParties> list,OnMyItemClickListener onMyClickListener) {
		super(activity);
		this.onMyClickListener = onMyClickListener;
		// without a listener only activated entries are shown
		boolean canModify = (onMyClickListener != null);
		for (final JourneyParties jp : list) {
			// With a listener every party is kept, so inactive ones show unchecked and can be
			// picked.
			if(canModify || jp.isActivation()){
				mList.add(jp);
			}
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public JourneyParties getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JourneyParties parties = getItem(position);
			MyinfoAcolyteHolder holder ;

			if (convertView == null) {
			 	 holder = new MyinfoAcolyteHolder ();
				 convertView = mInflater.inflate(R.layout.commom_listview_item, null);
				 holder.leftChick = (LinearLayout) convertView.findViewById(R.id.commom_listview_item_left_layout);
				 holder.leftImg = (ImageView) convertView.findViewById(R.id.commom_listview_item_check);
				 holder.name = (TextView) convertView.findViewById(R.id.commom_listview_item_name);
				 holder.number = (TextView) convertView.findViewById(R.id.commom_listview_item_number);
				 holder.rightImg = (ImageView) convertView.findViewById(R.id.commom_listview_item_right_img);
				 convertView.setTag(holder);
			}else {
				holder = (MyinfoAcolyteHolder) convertView.getTag();
			}

			holder.name.setText(parties.getName());
			// This list does not use the number and right image of the shared row layout.
			holder.number.setVisibility(View.GONE);
			holder.rightImg.setVisibility(View.GONE);
			if(parties.isActivation()){
				holder.leftImg.setImageResource(R.drawable.check_select);
			}else{
				holder.leftImg.setImageResource(R.drawable.check_normal);
			}
			// A new listener is set on each bind so a recycled row reports its current position,
			// not the one it was created for.
			holder.leftChick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null in read-only mode, so taps then do nothing.
					if(onMyClickListener != null){
						onMyClickListener.onMyItemClick(position);
					}
				}
			});
			return convertView;
	}
		class MyinfoAcolyteHolder{
			LinearLayout leftChick;
			ImageView leftImg;
			TextView name;
			TextView number;
			ImageView rightImg;
		}
}
