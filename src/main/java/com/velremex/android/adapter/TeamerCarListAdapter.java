/*
 * Lists journey cars in a shared item layout. Each row shows the car's name, or its car number
 * when the name is empty, then its empty-seat count and an arrow icon. The list given to the
 * constructor is read directly on every call and must not be null.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.R;

import java.util.List;

public class TeamerCarListAdapter extends BaseAdapter {

	/**
	 * Set only when a new row is inflated. Binding goes through the holder read back from the
	 * row's tag.
	 */
	private UserinfoCarHolder holder;
	private List<JourneyCar> carMsg;
	private Activity activity;

	public TeamerCarListAdapter(Activity activity, List<JourneyCar> carsList) {

		this.activity = activity;
		this.carMsg = carsList;
	}

	@Override
	public int getCount() {

		return carMsg.size();
	}

	@Override
	public Object getItem(int position) {

		return carMsg.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		if (convertView == null) {

			holder = new UserinfoCarHolder();

			convertView = inflater.inflate(R.layout.commom_listview_item01,null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.commom_listview_item01_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.commom_listview_item01_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.commom_listview_item01_number);

			convertView.setTag(holder);
		}

		UserinfoCarHolder pHolder = (UserinfoCarHolder) convertView.getTag();

		JourneyCar car = carMsg.get(position);

		// For example, a car with an empty name shows its car number as the title.
		if (StringUtils.isEmpty(car.getName())) {

			pHolder.name.setText(car.getCarno());

		} else {

			pHolder.name.setText(car.getName());
		}

		// The content text shows the seat count, and is cleared when it is null.
		if(car.getEmptyseats()!=null)
			pHolder.content.setText(car.getEmptyseats().toString());
		else
			pHolder.content.setText("");
		// The same arrow icon is set on every row.
		pHolder.img.setImageResource(R.drawable.gointo);
		return convertView;
	}

	class UserinfoCarHolder {

		TextView name;

		TextView content;

		ImageView img;

		LinearLayout leftChick;

	}

}
