/*
 * Lists friends sorted by VelremexChineseCharComp, each with a checkbox icon that a tap toggles.
 * mList and isSelected are parallel lists: the flag at index i belongs to the friend at index i.
 * getSelectFriendly turns the checked rows into number ids. tempList is a separate list, used only
 * by queryUser to look up a friend by id and never displayed.
 */
package com.velremex.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.bean.Friendly;
import com.velremex.compare.VelremexChineseCharComp;
import com.velremex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class InviteFriendlyAdapter extends VelremexAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * mList and isSelected stay the same length; loadFriendlyList is the only method that adds to
	 * them, one flag per friend.
	 */
	private final ArrayList<Friendly> mList = new ArrayList<Friendly>();
	private final ArrayList<Boolean> isSelected = new ArrayList<Boolean>();
	private final ArrayList<Friendly> tempList = new ArrayList<Friendly>();

	public InviteFriendlyAdapter(Context activity) {
		super(activity);
		mList.clear();
		isSelected.clear();
	}

	/**
	 * Replaces the lookup list with a copy of the given entries; a null list throws from addAll.
	 */
	public void setTempList(List<Friendly> list) {
		tempList.clear();
		tempList.addAll(list);
	}

	/**
	 * Scans tempList, not the displayed list, and returns the first friend whose number id
	 * matches, or null when none does or the list is empty.
	 */
	public Friendly queryUser(int userid) {
		Friendly f = null;
		for (Friendly friendly : tempList) {
			if (friendly.getNumberid() == userid) {
				f = friendly;
				break;
			}
		}
		return f;
	}

	/**
	 * A null list leaves everything unchanged. Otherwise it clears all selections, and sorting
	 * only mList after the flags are added keeps the pairing, because every flag is still false.
	 */
	public void loadFriendlyList(List<Friendly> list) {
		if (list != null) {
			mList.clear();
			isSelected.clear();
			for (Friendly f : list) {
				mList.add(f);
				isSelected.add(false);
			}
			Collections.sort(mList, new VelremexChineseCharComp());
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Friendly getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Creates the row view and its holder only when there is no view to reuse, then rebinds the
	 * name, icon and check state every time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final Friendly item = getItem(position);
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

		holder.name.setText(item.getNickname());
		String url = item.getIcon();
		// A friend with no icon URL gets the default friend drawable directly; otherwise that
		// drawable is passed along with the URL to the downloader.
		if (url != null) {
			mDownloader.downloadBitmap(url, holder.gravatar,
					R.drawable.ic_friend_2, ImageUtils.getBigIconOption());
		} else {
			holder.gravatar.setImageResource(R.drawable.ic_friend_2);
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
	 * Walks the flags in display order; with flags [true, false, true] it returns the number ids
	 * of the first and third sorted friends.
	 */
	public ArrayList<Integer> getSelectFriendly() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		int size = isSelected.size();
		for (int i = 0; i < size; i++) {
			if (isSelected.get(i)) {
				list.add(mList.get(i).getNumberid());
			}
		}
		return list;
	}

	/**
	 * Takes effect only when the caller registers this adapter as the list's item click listener.
	 * The position indexes isSelected directly, and the refresh redraws the check icons.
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
