/*
 * Shows a paged list of nearby users with the same merge and footer scheme as the journey list.
 * Each row shows nickname or username, age, a sex icon, friend state, signature, distance and
 * photo. setLocation stores the viewer's coordinates for the distance calculation. clear and the
 * constructor both go through reset, so they leave the same empty state.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public final class NearbyPersonAdapter extends VelremexAdapter {
	private final ArrayList<VelremexUser> mList = new ArrayList<VelremexUser>();
	/**
	 * Viewer longitude and latitude set by setLocation; both stay 0 until it is called.
	 */
	private double mylot = 0.00D;
	private double mylat = 0.00D;
	private boolean showMore;
	private int pageIndex;
	private int pageCount;
	private int dataSize;

	public NearbyPersonAdapter(Context activity) {
		super(activity);
		this.reset();
	}

	private void reset() {
		showMore = false;
		pageIndex = 0;
		pageCount = 0;
		dataSize = 0;
		mList.clear();
	}

	@Override
	public int getCount() {
		int count = mList.size();
		if (showMore && pageCount > 1 && pageIndex + 1 < pageCount)
			count = count + 1;
		return count;
	}

	public void setLocation(double lot, double lat) {
		this.mylot = lot;
		this.mylat = lat;
	}

	@Override
	public VelremexUser getItem(int position) {
		if (position < mList.size()) {
			return mList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final class ViewHolder {
		private LinearLayout itemLayout;
		private RelativeLayout moreLayout;
		TextView  age;// 年龄
		TextView  nick;// 昵称
		ImageView     sex;// 性别
		TextView     distance;//距离
        TextView  state;
		// 最近签名
		TextView rightnow;
		// 头像
		RecyclingImageView  photo;
		ImageView     vip;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views;
		VelremexUser vcard = getItem(position);

		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_friends, null);
			views.age  = (TextView) convertView.findViewById(R.id.item_friends_age);
			views.nick = (TextView) convertView.findViewById(R.id.item_friends_nickname);
			views.sex = (ImageView) convertView.findViewById(R.id.item_friends_sex);
			views.distance = (TextView) convertView.findViewById(R.id.item_friends_distance);
			views.state = (TextView) convertView.findViewById(R.id.item_friends_state);
			views.rightnow = (TextView) convertView.findViewById(R.id.item_friends_rightnow);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_friends_photo);
			views.vip = (ImageView) convertView.findViewById(R.id.item_friends_vip);
			views.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_friends_item);
			views.moreLayout = (RelativeLayout) convertView.findViewById(R.id.item_friends_more);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		
		// The footer branch returns early and leaves the data views as they were, since they are
		// hidden.
		if (showMore && position >= dataSize) {
			views.itemLayout.setVisibility(View.GONE);
			views.moreLayout.setVisibility(View.VISIBLE);
			return convertView;
		} else {
			views.itemLayout.setVisibility(View.VISIBLE);
			views.moreLayout.setVisibility(View.GONE);

			final String name = vcard.getNickname();
			// An empty or null nickname falls back to the username.
			views.nick.setText(StringUtils.isEmpty(name) ? vcard.getUsername() : name);
			
			views.rightnow.setText(vcard.getSignature());
			// A null age is shown as 0.
			views.age.setText(String.valueOf(vcard.getAge()==null?0:vcard.getAge()));
			views.rightnow.setText(vcard.getSignature());
			
			views.distance.setText(VelremexUtils.getDistance(mylat, mylot, vcard.getLat(), vcard.getLot()));
			// Only the string "1" gives the boy icon; any other value, null included, gives the
			// girl icon.
			if ("1".equals(vcard.getSex())) {
				views.sex.setImageResource(R.drawable.boy_group);
			} else {
				views.sex.setImageResource(R.drawable.girl_group);
			}

			if(vcard.isFriend()){
				views.state.setText("好友");
			} else {
				views.state.setText("陌生人");
			}
			
			// Three ranges apply: 2500 gives formatDistance(2.5) + " km", 350 gives "350 m", and
			// 50 gives "100 米以内". Exactly 1000 falls through to the last branch as "1000 m", and
			// exactly 100 shows "100 m".
			double dis = vcard.getDistance();
			if (dis > 1000D) {
				views.distance.setText(NumberUtils.formatDistance(dis / 1000.0D) + " km");
			}else if(dis < 100D){
				views.distance.setText("100 米以内");
			} else {
				views.distance.setText((int) dis + " m");
			}
			getPhoto(vcard.getIcon(), views.photo);
		}
		return convertView;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	/**
	 * Merges as in the journey list, using VelremexUser.equals to find an existing entry to
	 * overwrite in place.
	 */
	public void addNearbyPersonList(List<VelremexUser> list, int pageIndex, int pageCount) {

		if (list == null || list.isEmpty()) {
			setShowMore(false);
			return;
		}

		this.pageCount = pageCount;
		this.pageIndex = pageIndex;

		ArrayList<VelremexUser> temp = mList;
		int length = list.size();
		for (int i = 0; i < length; i++) {
			VelremexUser map = list.get(i);
			if (!temp.contains(map)) {
				temp.add(map);
			} else {
				int index = temp.indexOf(map);
				temp.set(index, map);
			}
		}

		this.dataSize = temp.size();
		if (dataSize == 0) {
			setShowMore(false);
		} else {
			// pageIndex is zero-based: the footer stays while a later page exists.
			setShowMore(pageIndex + 1 < pageCount);
		}

		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		reset();
		notifyDataSetChanged();
	}

	/**
	 * An empty or null key shows the placeholder and starts no download.
	 */
	private void getPhoto(final String iconKey, RecyclingImageView imageView) {
		if (!TextUtils.isEmpty(iconKey)) {
			final String url = ImageManager.getURLByIconKey(iconKey);
			mDownloader.downloadBitmap(url, imageView, R.drawable.gravatar, url, VelremexUtils.callback, true);
		} else {
			imageView.setImageResource(R.drawable.gravatar);
		}
	}
}
