/*
 * Shows a paged list of journeys that can end in a "more" footer row. addNearbyJourneyList merges
 * each page into mList, replacing entries already present and appending new ones. It also records
 * the page position and the size that getView uses to tell data rows from the footer. The footer
 * is one extra row from getCount, shown only while showMore holds and another page remains.
 * getView switches visibility between the item part and the footer part of the same inflated row,
 * and clear resets the list and all paging state.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public class NearbyJourneyAdapter extends VelremexAdapter {

	/**
	 * Holds every loaded page. Entries keep the position where they first appeared, even when a
	 * later page replaces them.
	 */
	private final ArrayList<Journey> mList = new ArrayList<Journey>();
	private boolean showMore = false;
	private int pageIndex = 0;
	private int pageCount = 0;
	/**
	 * Size of mList after the last merge. While showMore is on, getView treats any position at or
	 * beyond it as the footer.
	 */
	private int dataSize = 0;

	@Override
	public int getCount() {
		int count = mList.size();
		// The footer row is added only while showMore is on, there are at least two pages and the
		// last loaded page is not the final one. For example, pageIndex 0 of pageCount 3 gives
		// size + 1, and pageIndex 2 of 3 gives just size.
		if (showMore && pageCount > 1 && pageIndex + 1 < pageCount) {
			count = count + 1;
		}
		return count;
	}

	public NearbyJourneyAdapter(Context context) {
		super(context);
		mList.clear();
	}

	@Override
	public Journey getItem(int position) {
		// The footer position equals mList.size(), so it gets null here.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Null for the footer row; it is only dereferenced in the data branch below.
		final Journey item = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_journey_list_item, null);

			holder = new ViewHolder();

			holder.journey_name = (TextView) convertView.findViewById(R.id.journey_list_item_name);
			holder.name = (TextView) convertView.findViewById(R.id.journey_list_item_gooff);
			holder.praise = (RelativeLayout) convertView.findViewById(R.id.journey_list_item_praise);
			holder.route = (TextView) convertView.findViewById(R.id.journey_list_item_route);
			holder.face = (RecyclingImageView) convertView.findViewById(R.id.journey_list_item_grataver);
			holder.cycle = (TextView) convertView.findViewById(R.id.journey_list_item_cycle);
			holder.praiseTxt = (TextView) convertView.findViewById(R.id.journey_list_item_praise_txt);

			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.journet_list_item);
			holder.itemMore = (RelativeLayout) convertView.findViewById(R.id.journet_list_more);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With 20 items loaded and showMore on, position 20 is the footer. Both branches set both
		// visibilities because a recycled row may last have shown the other part.
		if (showMore && position >= dataSize) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.itemMore.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.itemMore.setVisibility(View.GONE);

			// Resetting to the placeholder before the download stops a recycled row from briefly
			// showing the previous journey's image.
			holder.face.setImageResource(R.drawable.gravatar);

			holder.journey_name.setText(item.getTitle());
			// A null heat is shown as "0".
			String heatName = String.valueOf(item.getHeat() == null ? 0 : item.getHeat());
			holder.praiseTxt.setText(heatName);

			if (item.getGooff() != null) {
				holder.name.setText("出发时间: " + DateUtils.toDateString(item.getGooff(), "yyyy-MM-dd"));
			} else {
				holder.name.setText("出发时间: ");
			}

			if (!StringUtils.isEmpty(item.getItinerary())) {
				holder.route.setText("路线: " + item.getItinerary());
			} else {
				holder.route.setText("路线: ");
			}

			if (item.getDays() != null) {
				holder.cycle.setText(item.getDays() + "天");
			} else {
				holder.cycle.setText("0天");
			}

			// The background cycles with the position; see getIcon.
			holder.praise.setBackgroundResource(getIcon(position));

			final String iconKey = item.getIcon();
			final String url = ImageManager.getURLByIconKey(iconKey);
			mDownloader.downloadBitmap(url, holder.face, R.drawable.gravatar, url, callback, true);
		}
		return convertView;
	}

	final class ViewHolder {
		TextView journey_name;
		TextView name;
		RelativeLayout praise;
		TextView route;
		RecyclingImageView face;
		TextView cycle;
		TextView praiseTxt;

		RelativeLayout itemLayout;
		RelativeLayout itemMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public void addNearbyJourneyList(List<Journey> list, int pageIndex, int pageCount) {

		// An empty or null page turns the footer off and leaves the list and paging fields
		// untouched.
		if (list == null || list.isEmpty()) {
			setShowMore(false);
			return;
		}

		this.pageCount = pageCount;
		this.pageIndex = pageIndex;

		ArrayList<Journey> temp = mList;
		int length = list.size();
		for (int i = 0; i < length; i++) {
			Journey map = list.get(i);
			// contains and indexOf use Journey.equals. A match is overwritten in place, so newer
			// data replaces older without moving the row.
			if (!temp.contains(map)) {
				temp.add(map);
			} else {
				int index = temp.indexOf(map);
				temp.set(index, map);
			}
		}

		dataSize = temp.size();
		if (dataSize == 0) {
			setShowMore(false);
		} else {
			// pageIndex is zero-based. Page 1 of 3 keeps the footer; page 2 of 3 hides it.
			setShowMore(pageIndex + 1 < pageCount);
		}

		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		showMore = false;
		pageIndex = 0;
		pageCount = 0;
		dataSize = 0;
		mList.clear();
		notifyDataSetChanged();
	}

	/** 按位置循环选择点赞背景 */
	private int getIcon(int position) {
		// Positions 0, 4 and 8 share the first drawable, and position 5 gives index 1, the second.
		// The default case is not reached for non-negative positions.
		int index = position % 4;

		int resId = R.drawable.journey_list_prasie01;
		switch (index) {
		case 0:
			resId = R.drawable.journey_list_prasie01;
			break;
		case 1:
			resId = R.drawable.journey_list_prasie02;
			break;
		case 2:
			resId = R.drawable.journey_list_prasie03;
			break;
		case 3:
			resId = R.drawable.journey_list_prasie04;
			break;

		default:
			break;
		}
		return resId;
	}

	/**
	 * handleBitmap returns ImageManager.createBitmap of the source bitmap, whether or not it came
	 * from cache. downloadFinish does nothing.
	 */
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		@Override
		public void downloadFinish(ImageItem item, Bitmap bitmap) {
		}

		@Override
		public Bitmap handleBitmap(ImageItem item, Bitmap src, boolean fromCache) {
			return ImageManager.createBitmap(src);
		}
	};
}
