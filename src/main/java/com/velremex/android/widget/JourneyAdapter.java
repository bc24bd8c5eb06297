/*
 * Keeps a paged list of journeys for a ListView and can append one trailing "more" row while
 * further pages remain. Pages are merged by equality, so a journey that is already listed is
 * replaced in place rather than added again. addJourneyList records the page position; getCount
 * and getView read it through showMore and dataSize, and clear resets all three. A broadcast
 * receiver registered in the constructor updates one journey's icon or removes one journey when
 * matching app broadcasts arrive, and it stays registered until onDestory runs. Each row loads its
 * avatar through the inherited downloader, and every fetched bitmap goes through
 * ImageManager.createBitmap.
 */
package com.velremex.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.velremex.android.common.VelremexUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class JourneyAdapter extends VelremexAdapter {

	/**
	 * Holds the views found once per inflated row, so recycled rows skip findViewById. It keeps
	 * both the journey layout and the more layout, and getView switches between them.
	 */
	private static class ListHolder {
		RelativeLayout itemLayout;
		RelativeLayout itemMore;
		RelativeLayout praise;
		TextView journey_name;
		TextView name;
		TextView route;
		RecyclingImageView face;
		TextView cycle;
		TextView praiseTxt;
	}

	/**
	 * Holds only real journeys, in display order. The more row is never stored here; getCount adds
	 * it.
	 */
	private final ArrayList<Journey> mList = new ArrayList<Journey>();
	/**
	 * Shared by every download request. handleBitmap passes the fetched bitmap through
	 * ImageManager.createBitmap, and downloadFinish does nothing.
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

	private BroadcastReceiver mReceiver;
	/**
	 * True while the more row should be offered. addJourneyList sets it from the page position;
	 * clear and an empty page turn it off.
	 */
	private boolean showMore = false;

	/**
	 * Zero-based index of the latest page and the total page count, both as passed to
	 * addJourneyList.
	 */
	private int pageIndex = 0;
	private int pageCount = 0;
	/**
	 * Count of real journeys, kept equal to mList.size() after every add, removal and clear.
	 * getView treats any position at or past it as the more row.
	 */
	private int dataSize = 0;

	protected JourneyAdapter(Context context) {
		super(context);
		mList.clear();
		// Updates rows in place when an app broadcast changes one journey's background icon or
		// deletes one journey, so no reload is needed.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context,
					android.content.Intent intent) {
				String action = intent.getAction();
				if (action.equals("action_journey_background_change")) {
					// A missing extra gives -1.
					long jid = intent.getLongExtra("key_journey_id", -1L);
					String backgroundId = intent
							.getStringExtra("key_journey_background_id");
					notifyJourneyIconChange(jid, backgroundId);
				} else if (action.equals("action_delete_journey")) {
					// The delete broadcast carries the id as a string; removeJourney compares it
					// with each journey's numeric id written in decimal.
					String journeyId = intent.getStringExtra("key_journey_id");
					if (!StringUtils.isEmpty(journeyId)) {
						removeJourney(journeyId);
					}
				}
			};
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_delete_journey");
		intentFilter.addAction("action_journey_background_change");
		// Stays registered until onDestory, so the owner must call onDestory to stop receiving
		// broadcasts.
		VelremexUtils.registerAppReceiver(mContext, mReceiver, intentFilter);
	}

	@Override
	public int getCount() {
		int count = mList.size();
		// Adds the trailing "more" row while it is shown and pages remain. For example, 10 journeys
		// on page 0 of 3 give a count of 11; on page 2 of 3 the count stays 10.
		if (showMore && pageCount > 1 && pageIndex + 1 < pageCount) {
			count++;
		}
		return count;
	}

	@Override
	public Journey getItem(int position) {
		// Positions past the journeys, such as the more row, return null.
		if (position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Journey item = getItem(position);
		final ListHolder holder;

		// Only a freshly inflated row gets a new holder; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_journey_list_item, null);
			holder = new ListHolder();
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.journet_list_item);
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
			holder.itemMore = (RelativeLayout) convertView
					.findViewById(R.id.journet_list_more);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		// Positions at or past dataSize draw the more row, and item is null there, so this test
		// must come before any use of item. For example, with 10 journeys and showMore set,
		// position 10 shows the more layout.
		if (showMore && position >= dataSize) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.itemMore.setVisibility(View.VISIBLE);
		} else {

			// Both layouts are set on every call because a recycled view may last have shown the
			// more row.
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.itemMore.setVisibility(View.GONE);

			// Resetting to the placeholder before the download starts stops a recycled row from
			// showing the previous journey's avatar.
			holder.face.setImageResource(R.drawable.gravatar);
			holder.journey_name.setText(item.getTitle());
			// A null heat shows as "0".
			String cake = String.valueOf((item.getHeat() == null ? 0L : item
					.getHeat()));
			holder.praiseTxt.setText(cake);
			// The departure date is formatted yyyy-MM-dd; with a null date only the label is
			// shown.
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

			// The praise background cycles through four drawables by row position.
			int icon = getIcon(position);

			holder.praise.setBackgroundResource(icon);
			String key = item.getIcon();
			String url = ImageManager.getURLByIconKey(key);
			// Requests the avatar from the URL built from the journey's icon key, using the shared
			// callback.
			mDownloader.downloadBitmap(url, holder.face,
					R.drawable.gravatar, url, callback, false);
		}
		return convertView;
	}

	public void setShowMore(boolean show) {
		showMore = show;
	}

	/**
	 * Merges one page and records its page position. A null or empty page only hides the more row:
	 * the rows and page fields stay unchanged and no redraw happens.
	 */
	protected void addJourneyList(List<Journey> list, int pageIndex,
			int pageCount) {
		if (list == null || list.isEmpty()) {
			setShowMore(false);
			return;
		}

		this.pageCount = pageCount;
		this.pageIndex = pageIndex;
		final ArrayList<Journey> temp = mList;
		final int size = list.size();
		for (int index = 0; index < size; index++) {
			Journey journey = list.get(index);
			// Presence is decided by Journey.equals. A journey already listed is replaced at its
			// current index, so a refreshed page updates rows without reordering or duplicating
			// them. Each check scans the whole list.
			if (!temp.contains(journey)) {
				temp.add(journey);
			} else {
				int i = temp.indexOf(journey);
				temp.set(i, journey);
			}
		}
		dataSize = temp.size();
		if (dataSize == 0) {
			setShowMore(false);
		} else {
			// Offers the more row only while pages remain: page 0 of 3 gives true, and page 2 of 3
			// gives false.
			setShowMore(pageIndex + 1 < pageCount);
		}

		notifyDataSetChanged();
	}

	/**
	 * Sets the icon key on the first journey whose id equals jid, and redraws only if one matched.
	 */
	private void notifyJourneyIconChange(long jid, String icon) {
		boolean change = false;
		final ArrayList<Journey> temp = mList;
		for (Journey journey : temp) {
			// A null id becomes -5, so it can never equal the -1 that a missing extra produces.
			long id = journey.getId() != null ? journey.getId() : -5L;
			if (id == jid) {
				journey.setIcon(icon);
				change = true;
				break;
			}
		}
		if (change) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first journey whose id, written in decimal, equals jid; for example, id 42
	 * matches "42". Journeys with a null id are skipped.
	 */
	private void removeJourney(String jid) {
		if (jid == null) {
			return;
		}
		final ArrayList<Journey> temp = mList;
		for (Journey journey : temp) {
			if (journey.getId() == null) {
				continue;
			}
			String id = String.valueOf(journey.getId().longValue());
			if (id.equals(jid)) {
				temp.remove(journey);
				// Stopping right after the removal keeps the for-each iterator from advancing over
				// the changed list, which would throw ConcurrentModificationException.
				break;
			}
		}
		// dataSize is refreshed and the list redrawn even when nothing matched.
		dataSize = temp.size();
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mList.clear();
		// With the page fields at zero, getCount offers no more row until the next page arrives.
		pageCount = pageIndex = dataSize = 0;
		setShowMore(false);
		notifyDataSetChanged();

	}

	@Override
	public void onDestory() {
		// Rows are emptied before the receiver is unregistered.
		clear();
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Maps position % 4 to one of four backgrounds: position 5 gives 1, so journey_list_prasie02.
	 * A negative position keeps the first drawable.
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
