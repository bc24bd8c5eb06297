/*
 * Shows Journey entries as rows with a name, a heat value and an icon, using the inflater and
 * image downloader inherited from VelremexAdapter. updateList copies the given entries into the
 * adapter's own list and refreshes the view. getView reuses a cached ViewHolder and loads the icon
 * through getPhoto.
 */
package com.velremex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.widget.VelremexAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;

public class ActAdapter extends VelremexAdapter {

	private List<Journey> actList = new ArrayList<Journey>();
	
	public ActAdapter(Context context) {
		super(context);
		actList.clear();
	}
	
	public void updateList(List<Journey> actList) {
		// Null or empty input returns early, so the previous rows stay on screen instead of being
		// cleared.
		if (actList == null || actList.isEmpty()) {
			return ;
		}
		
		this.actList.clear();
		
		// Elements are copied into the adapter's own list, so later changes to the caller's list
		// do not show until the next update.
		for (Journey group : actList) {
			this.actList.add(group);
		}
		
		
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return actList != null ? actList.size() : 0;
	}
	
	@Override
	public Journey getItem(int position) {
		return actList != null ? actList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views = null;
		
		if (convertView == null) {
			views = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_friends_group_act, null);
			views.name = (TextView)convertView.findViewById(R.id.item_act_name);
			views.hot = (TextView)convertView.findViewById(R.id.item_act_hot);
			views.place = (TextView)convertView.findViewById(R.id.item_act_place);
			views.time = (TextView)convertView.findViewById(R.id.item_act_time);
			
			views.photo = (RecyclingImageView)convertView.findViewById(R.id.item_act_photo);
			views.hotImage = (RecyclingImageView)convertView.findViewById(R.id.item_act_hotimg);
			
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}
		
		Journey act = actList.get(position);
		
		// A null entry skips binding, which leaves a recycled row showing the previous row's text
		// and image.
		if (act != null) {
			views.name.setText(act.getGroupname());
			
			views.hot.setText(String.valueOf(act.getHeat()));
			 
			getPhoto(act.getIcon(), views.photo);
			
		}
		
		return convertView;
	}
	
	 /**
	  * A non-empty key is turned into a URL through ImageManager and handed to the downloader
	  * together with the gravatar drawable. An empty or null key sets gravatar directly, which
	  * also replaces a recycled row's old image.
	  */
	 private void getPhoto(String key, RecyclingImageView image) {
	        if (!TextUtils.isEmpty(key)) {
	            String url = ImageManager.getURLByIconKey(key);
	            mDownloader.downloadBitmap(url, image, R.drawable.gravatar, url,
	                    VelremexUtils.callback, true);
	        } else {
	        	image.setImageResource(R.drawable.gravatar);
	        }
	    }
	
	final class ViewHolder {
		private TextView name;
		private TextView place;
		private TextView time;
		private TextView hot;
		private RecyclingImageView photo;
		private ImageView hotImage;
	}
	 
	
}
