/*
 * Lists journey parties in a shared item layout, each row showing the party's name, its person
 * type as a label and an arrow icon. The list given to the constructor is read directly on every
 * call and must not be null.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.JourneyParties;
import com.velremex.android.ui.R;

import java.util.List;

public class TeamerAcolyteAdapter extends BaseAdapter {

	/**
	 * Set only when a new row is inflated. Binding goes through the holder read back from the
	 * row's tag.
	 */
	private UserinfoAcolyteHolder holder;
	private List<JourneyParties> acolyteMsg;
	private Activity activity;
	/**
	 * Labels indexed directly by person type: 0 adult, 1 child, 2 elderly, 3 student, 4 teacher, 5
	 * soldier.
	 */
	private String[] types = { "成人", "小孩", "老人", "学生", "教师", "军人" };

	public TeamerAcolyteAdapter(Activity activity,List<JourneyParties> acolyteMsg) {

		this.activity = activity;
		this.acolyteMsg = acolyteMsg;
	}

	@Override
	public int getCount() {

		return acolyteMsg.size();
	}

	@Override
	public Object getItem(int position) {

		return acolyteMsg.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();

		if (convertView == null) {

			holder = new UserinfoAcolyteHolder();
			convertView = inflater.inflate(R.layout.commom_listview_item01,
					null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.commom_listview_item01_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.commom_listview_item01_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.commom_listview_item01_number);

			convertView.setTag(holder);
		}

		// Read from the tag for both new and recycled rows, so binding works the same in both
		// cases.
		UserinfoAcolyteHolder pHolder = (UserinfoAcolyteHolder) convertView
				.getTag();

		JourneyParties parties = acolyteMsg.get(position);

		pHolder.name.setText(parties.getName());

		// For example, persontype 3 shows 类型：学生.
		pHolder.content.setText("类型："
				+ types[parties.getPersontype().intValue()]);
		pHolder.img.setImageResource(R.drawable.gointo);

		return convertView;
	}

	class UserinfoAcolyteHolder {

		TextView name;

		TextView content;

		ImageView img;
	}

}
