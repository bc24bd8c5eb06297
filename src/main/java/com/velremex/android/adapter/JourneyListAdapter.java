/*
 * Shows a list of journeys, each row with a title, departure date, route, day count, heat count
 * and icon. loadJourneyList adds pages of journeys to the end of mList and clear empties it, each
 * followed by a redraw. getView fills a recycled or new row from its ListHolder, gives empty
 * fields defaults, cycles the row's background through four drawables by position, and starts the
 * icon download.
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

public final class JourneyListAdapter extends VelremexAdapter {
	
	private final ArrayList<Journey> mList = new ArrayList<Journey>();
	
	/**
	 * mList is the single source for getCount, getItem and getView; positions index it directly.
	 */
	public JourneyListAdapter(Context activity) {
		super(activity);
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Journey getItem(int position) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_journey_list_item,null);
			holder = new ListHolder();
			holder.journey_name = (TextView)convertView.findViewById(R.id.journey_list_item_name);
			holder.name = (TextView)convertView.findViewById(R.id.journey_list_item_gooff);
			holder.praise = (RelativeLayout)convertView.findViewById(R.id.journey_list_item_praise);
			holder.route = (TextView)convertView.findViewById(R.id.journey_list_item_route);
			holder.face = (RecyclingImageView)convertView.findViewById(R.id.journey_list_item_grataver);
			holder.cycle = (TextView)convertView.findViewById(R.id.journey_list_item_cycle);
			holder.praiseTxt = (TextView)convertView.findViewById(R.id.journey_list_item_praise_txt);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		
        // Resets the image first so a recycled row does not keep showing the previous journey's
        // icon while the new one loads.
        holder.face.setImageResource(R.drawable.gravatar);
        
		holder.journey_name.setText(item.getTitle());
		// A null heat counts as 0, so the text reads "0" rather than failing to unbox.
		String heat = String.valueOf((item.getHeat() == null ? 0L : item.getHeat().longValue()));
		holder.praiseTxt.setText(heat);
		if (item.getGooff() != null) {
			// Formats the date with the pattern yyyy-MM-dd; with no date the label is left empty
			// after the prefix.
			holder.name.setText("出发时间: "+ DateUtils.toDateString(item.getGooff(), "yyyy-MM-dd"));
		}else{
			holder.name.setText("出发时间: ");
		}
		// An empty or null itinerary leaves only the route prefix.
		if(!StringUtils.isEmpty(item.getItinerary())){
			holder.route.setText("路线: "+item.getItinerary());
		}else{
			holder.route.setText("路线: ");
		}
		// A null day count is shown as 0 days.
		if(item.getDays() != null){
			holder.cycle.setText(item.getDays()+"天");	
		}else{
			holder.cycle.setText("0天");	
		}
 
		// Background is picked from position, not from the journey, so the same position always
		// gets the same drawable.
		holder.praise.setBackgroundResource(getIcon(position));
		String key = item.getIcon();
		final String url = ImageManager.getURLByIconKey(key);
		mDownloader.downloadBitmap(url, holder.face, R.drawable.gravatar, url, callback, true);

		return convertView;
	}

	
	public void loadJourneyList(List<Journey> list, int currentPage, int totalPage) {
		// Null or empty pages are ignored; otherwise entries are added after the ones already
		// shown, with no check for duplicates.
		if ((list == null) || (list.isEmpty())) {
			return;
		}
		
		for (Journey message : list) {
			mList.add(message);
		}
		
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void setShowMore(boolean showMore) {
	}
	
	private static class ListHolder {
		RecyclingImageView face;
		TextView journey_name;
		TextView name;
		RelativeLayout praise;
		TextView route;
		TextView cycle;
		TextView praiseTxt;
	}
	
	private int getIcon(int position){
		int icon = R.drawable.journey_list_prasie01;
		// Cycles four backgrounds: position 0, 4, 8 use prasie01; 5 gives 5 % 4 = 1, so prasie02;
		// 6 gives prasie03; 7 gives prasie04.
		int pos = position%4;
		switch (pos) {
		case 1:
			icon =R.drawable.journey_list_prasie02;
			break;
		case 2:
			icon =R.drawable.journey_list_prasie03;
			break;
		case 3:
			icon =R.drawable.journey_list_prasie04;
			break;

		default:
			break;
		}
		return icon;
	}
	
	/**
	 * Downloaded icons go through ImageManager.createBitmap before display; downloadFinish does
	 * nothing.
	 */
	private final IDownloaderCallback callback = new IDownloaderCallback() {
		@Override
		public void downloadFinish(ImageItem imageItem, Bitmap bitmap) {
		}

		@Override
		public Bitmap handleBitmap(ImageItem imageItem, Bitmap bitmap, boolean isCache) {
			return ImageManager.createBitmap(bitmap);
		}
	};
	
}
