/*
 * Lists groups whose getGroupname() value is above zero, each with a checkbox icon that a tap
 * toggles. mList and isSelected are parallel lists kept the same length. getSelectGroupList
 * returns the getGroupname() values of the checked rows. Unlike the friend adapter, the groups
 * keep the order they were passed in.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.VelremexGroup;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class InviteGroupAdapter extends VelremexAdapter  implements AdapterView.OnItemClickListener{
	/**
	 * Indexes match isSelected; both are filled together only in loadGroupList.
	 */
	private final List<VelremexGroup> mList = new ArrayList<VelremexGroup>();
	private ArrayList<Boolean> isSelected = new ArrayList<Boolean>();

	public InviteGroupAdapter(Context activity) {
		super(activity);
		mList.clear();
		isSelected.clear();
	}

	/**
	 * Skips groups with a getGroupname() value of zero or below. A null list changes nothing, and
	 * any non-null load clears all selections.
	 */
	public void loadGroupList(List<VelremexGroup> list) {
		if (list != null) {
			mList.clear();
			isSelected.clear();
			for (VelremexGroup group : list) {
				if (group.getGroupname() > 0) {
					mList.add(group);
					isSelected.add(false);
				}
			}
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return mList.size();
	}

	public VelremexGroup getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final VelremexGroup item = getItem(position);
		InviteTeamerHolder holder;

		if (convertView == null) {
			holder = new InviteTeamerHolder();
			convertView = mInflater.inflate(R.layout.commom_listview_item02,
					null);
			holder.gravatar = (RecyclingImageView) convertView
					.findViewById(R.id.commom_listview_item02_gravatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.commom_listview_item02_name);
			holder.img = (ImageView) convertView
					.findViewById(R.id.commom_listview_item02_img);
			convertView.setTag(holder);
		} else {
			holder = (InviteTeamerHolder) convertView.getTag();
		}

		// Shows the nickname when it is not empty; otherwise it shows the number in parentheses,
		// so 1024 appears as "(1024)".
		final String groupId = String.valueOf(item.getGroupname());
		if (!StringUtils.isEmpty(item.getNickname())) {
			holder.name.setText(item.getNickname());
		} else {
			holder.name.setText("(" + groupId + ")");
		}
		String url = item.getIcon();
		// A group with no icon URL gets the default group drawable directly; otherwise that
		// drawable is passed along with the URL.
		if (url != null) {
			mDownloader.downloadBitmap(url, holder.gravatar,
					R.drawable.ic_group_1, ImageUtils.getBigIconOption());
		} else {
			holder.gravatar.setImageResource(R.drawable.ic_group_1);
		}

		if (isSelected.get(position)) {
			holder.img.setImageResource(R.drawable.ic_check_select_state);
		} else {
			holder.img.setImageResource(R.drawable.ic_check_normal_state);
		}

		return convertView;
	}

	class InviteTeamerHolder {
		RecyclingImageView gravatar;
		TextView name;
		ImageView img;
	}

	/**
	 * Returns the getGroupname() value of each checked row in display order, the same numbers
	 * shown in parentheses when a group has no nickname.
	 */
	public ArrayList<Integer> getSelectGroupList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		int size = isSelected.size();
		for (int i = 0; i < size; i++) {
			if (isSelected.get(i)) {
				list.add(mList.get(i).getGroupname());
			}
		}
		return list;
	}

	/**
	 * Takes effect only when the caller registers this adapter as the list's item click listener;
	 * it flips the flag at the tapped position and redraws the rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isSelected.get(position)) {
			isSelected.set(position, false);
		} else {
			isSelected.set(position, true);
		}
		notifyDataSetChanged();
	}

}
