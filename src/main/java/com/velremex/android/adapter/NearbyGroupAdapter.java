/*
 * Shows nearby groups page by page, with an extra "more" row at the end while further pages
 * remain. addNearbyGroupList merges each loaded page into the list, records the zero-based page
 * index and the page count, and decides whether the more row is shown. getCount adds that row, and
 * getView draws it for any position at or past dataSize. clear empties the groups and hides the
 * more row.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

/**
 * 附近的组群
 */
public class NearbyGroupAdapter extends VelremexAdapter {
	private final ArrayList<VelremexGroup> mList = new ArrayList<VelremexGroup>();
	private boolean showMore = false;
	/**
	 * Zero-based index of the last page loaded; more pages remain while pageIndex + 1 < pageCount.
	 */
	private int pageIndex = 0;
	private int pageCount = 0;
	/**
	 * Number of real groups; when showMore is set, the row at this position is the more row.
	 */
	private int dataSize = 0;

	public NearbyGroupAdapter(Context context) {
		super(context);
		mList.clear();
	}

	public int getCount() {
		int size = mList.size();
		// one extra row for "more" while further pages exist
		if (showMore && pageCount > 1) {
			// E.g. with 10 groups, pageIndex 0 and pageCount 3, 1 < 3 holds, so the count is 11
			// and row 10 is the more row. At pageIndex 2 the test is 3 < 3, which fails, and the
			// count stays 10.
			if (pageIndex + 1 < pageCount) {
				size++;
			}
		}
		return size;
	}

	@Override
	public VelremexGroup getItem(int position) {
		// The more row has no group, so positions past the list give null; getView does not read
		// the group for that row.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VelremexGroup group = getItem(position);
		ViewHolder views;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_groups, null);
			views.name = (TextView) convertView.findViewById(R.id.item_groups_name);
			views.male = (TextView) convertView.findViewById(R.id.item_groups_male);
			views.female = (TextView) convertView.findViewById(R.id.item_groups_female);
			views.notice = (TextView) convertView.findViewById(R.id.item_groups_notice);
			views.photo = (RecyclingImageView) convertView.findViewById(R.id.item_groups_photo);
			views.itemLayout = (LinearLayout) convertView.findViewById(R.id.group_list_item);
			views.moreLayout = (RelativeLayout) convertView.findViewById(R.id.group_list_more);
			views.memberLayout = (LinearLayout) convertView.findViewById(R.id.item_groups_members_layout);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		// The more row reuses the same layout with the group part hidden, so a recycled view must
		// switch both parts on every bind.
		if (showMore && position >= dataSize) {
			views.itemLayout.setVisibility(View.GONE);
			views.moreLayout.setVisibility(View.VISIBLE);
		} else {
			views.itemLayout.setVisibility(View.VISIBLE);
			views.moreLayout.setVisibility(View.GONE);
			// Member counts are not shown; the male and female views are looked up but never
			// filled.
			views.memberLayout.setVisibility(View.GONE);
			views.name.setText(group.getNaturalname());
			views.notice.setText(group.getDescription());
			String url = ImageManager.getURLByIconKey(group.getIcon());
			// Group icons load through the shared downloader with the default avatar as
			// placeholder.
			mDownloader.downloadBitmap(url, views.photo, R.drawable.gravatar,
					url, VelremexUtils.callback, false);
		}
		return convertView;
	}

	/**
	 * ViewHolder
	 */
	final class ViewHolder {
		private TextView name;
		private TextView male;
		private TextView female;
		private TextView notice;
		private RecyclingImageView photo;
		private LinearLayout itemLayout;
		private RelativeLayout moreLayout;
		private LinearLayout memberLayout;
	}

	/**
	 * Only sets the flag; the caller must call notifyDataSetChanged for the row count to change.
	 */
	public void setShowMore(boolean show) {
		showMore = show;
	}

	public void addNearbyGroupList(List<VelremexGroup> list, int pageIndex,
			int pageCount) {
		// A null or empty page hides the more row without refreshing and without touching the page
		// counters.
		if (list == null || list.isEmpty()) {
			this.setShowMore(false);
		} else {
			this.pageCount = pageCount;
			this.pageIndex = pageIndex;
			ArrayList<VelremexGroup> temp = this.mList;

			final int size = list.size();
			for (int index = 0; index < size; index++) {
				VelremexGroup group = list.get(index);
				// Groups already present by equals are replaced in place and keep their position,
				// and new ones are appended, so reloading a page updates the list rather than
				// duplicating it. Each check scans the whole list.
				if (!temp.contains(group)) {
					temp.add(group);
				} else {
					int i = temp.indexOf(group);
					temp.set(i, group);
				}
			}
			// dataSize marks the position where the more row begins.
			dataSize = temp.size();
			if (dataSize == 0) {
				setShowMore(false);
			} else {
				if (pageIndex + 1 < pageCount) {
					setShowMore(true);
				} else {
					setShowMore(false);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * The groups are removed, dataSize is reset and the "more" row is hidden; the page counters keep their values.
	 */
	public void clear() {
		mList.clear();
		dataSize = 0;
		setShowMore(false);
		notifyDataSetChanged();
	}
}
