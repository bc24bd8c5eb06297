/*
 * Renders a flat list of journeys for a ListView, one row per journey, with no more row and no
 * paging state. addJourneyList appends pages as given and clear empties the list. getView binds
 * each row from the journey row layout and starts an avatar download through the inherited
 * downloader. Every fetched bitmap goes through ImageManager.createBitmap.
 */
package com.velremex.android.widget;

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

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class JourneyUserAdapter extends VelremexAdapter {

	/**
	 * Holds the row views found once per inflated row and kept in the view's tag.
	 */
	private static class ListHolder {

		RelativeLayout praise;
		TextView journey_name;
		TextView name;
		TextView route;
		RecyclingImageView face;
		TextView cycle;
		TextView praiseTxt;
	}

	private final ArrayList<Journey> mList = new ArrayList<Journey>();
	/**
	 * Shared by every download request. Fetched bitmaps go through ImageManager.createBitmap, and
	 * downloadFinish does nothing.
	 */
	private final IDownloaderCallback callback = new IDownloaderCallback() {

		@Override
		public Bitmap handleBitmap(ImageItem bitem, Bitmap createBitmap,
				boolean secondAttemp) {
			return ImageManager.createBitmap(createBitmap);
		}

		@Override
		public void downloadFinish(ImageItem bitem, Bitmap bitmap) {

		}

	};

	protected JourneyUserAdapter(Context context) {
		super(context);
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Journey getItem(int position) {
		// There is no range check, so callers must pass a position from 0 to getCount() - 1.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Journey item = getItem(position);
		final ListHolder holder;

		// Only a freshly inflated row gets a new holder; a recycled row reuses the one in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_journey_list_item, null);
			holder = new ListHolder();

			holder.journey_name = (TextView) convertView
					.findViewById(R.id.journey_list_item_name);
			holder.name = (TextView) convertView
					.findViewById(R.id.journey_list_item_gooff);
			holder.praise = (RelativeLayout) convertView
					.findViewById(R.id.journey_list_item_praise);
			holder.route = (TextView) convertView
					.findViewById(R.id.journey_list_item_route);
			holder.face = (RecyclingImageView) convertView
					.findViewById(R.id.journey_list_item_grataver);
			holder.cycle = (TextView) convertView
					.findViewById(R.id.journey_list_item_cycle);
			holder.praiseTxt = (TextView) convertView
					.findViewById(R.id.journey_list_item_praise_txt);

			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		// The placeholder is set first, so a recycled row drops the previous avatar before the new
		// one loads.
		holder.face.setImageResource(R.drawable.gravatar);
		holder.journey_name.setText(item.getTitle());
		// A null heat shows as "0". A null departure date or an empty itinerary leaves only its
		// label, and null days show "0天".
		String cake = String.valueOf((item.getHeat() == null ? 0L : item
				.getHeat()));
		holder.praiseTxt.setText(cake);

		if (item.getGooff() != null) {
			holder.name.setText("出发时间: "
					+ DateUtils.toDateString(item.getGooff(), "yyyy-MM-dd"));
		} else {
			holder.name.setText("出发时间:");
		}

		if (!StringUtils.isEmpty(item.getItinerary())) {
			holder.route.setText("路线: " + item.getItinerary());
		} else {
			holder.route.setText("路线:");
		}

		if (item.getDays() != null) {
			holder.cycle.setText(item.getDays() + "天");
		} else {
			holder.cycle.setText("0天");
		}

		// The praise background cycles through four drawables by position.
		holder.praise.setBackgroundResource(getIcon(position));
		String key = item.getIcon();
		String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, holder.face,
				R.drawable.gravatar, url, callback, false);
		return convertView;
	}

	/**
	 * Appends every journey in order, including duplicates. Null or empty input returns without a
	 * redraw.
	 */
	public void addJourneyList(List<Journey> list, int pageIndex,
			int pageCount) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (Journey journey : list) {
			mList.add(journey);
		}
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * position % 4 picks the background: position 6 gives 2, so journey_list_prasie03.
	 */
	private int getIcon(int position) {
		int icon = R.drawable.journey_list_prasie01;
		switch (position % 4) {
		case 0:
			icon = R.drawable.journey_list_prasie01;
			break;
		case 1:
			icon = R.drawable.journey_list_prasie02;
			break;
		case 2:
			icon = R.drawable.journey_list_prasie03;
			break;
		case 3:
			icon = R.drawable.journey_list_prasie04;
			break;
		}
		return icon;
	}
}
