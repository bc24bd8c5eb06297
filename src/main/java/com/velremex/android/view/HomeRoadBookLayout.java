/*
 * Shows road books two to a row, each with a cover image, a title and the author's avatar.
 * roadBooks is set by loadHomeInfo or, while the container is empty, parsed from the JSON cached
 * under "_rbjson". loadViews rebuilds all rows from it. Tapping the header opens the boutique
 * list, and tapping an item passes its id and subject to the journey detail screen through
 * MemoryUtil.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppActivityManager;
import com.velremex.android.ui.JourneyBoutiqueActivity;
import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.Journey;
import com.velremex.bean.KeyJson;
import com.velremex.bean.parser.SystemInfoParser;
import com.velremex.db.SystemDao;
import com.velremex.utils.MemoryUtil;
import com.velremex.utils.StringUtils;

import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.view_home_road_book_layout)
public final class HomeRoadBookLayout extends BaseLinearlayout{
	@InjectView(id = R.id.view_home_container)
	LinearLayout container;
	@InjectView(id = R.id.view_home_label_layout)
	RelativeLayout labelLayout;
	List<Journey> roadBooks ;
	
	public HomeRoadBookLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setOrientation(VERTICAL);
		// Fills the injected fields, which are null before this call.
		InjectCore.injectUIProperty(this);
		container.removeAllViews();
		labelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(mActivity, JourneyBoutiqueActivity.class);
		    	AppActivityManager.startActivityWithAnim(mActivity,intent);
			}
		});
	}

	@Override
	public void onResume(){
		// Loads from the cache only while no rows exist. Otherwise it rebuilds from the list
		// already held.
		if(container.getChildCount() == 0){
			KeyJson json = SystemDao.defaultDao().queryKeyJson("_rbjson");
			if(json != null){
				roadBooks = SystemInfoParser.parserJourney(json.getJsonVaule());
				loadViews();
			}
		}else{
			loadViews();
		}
	}
	
	public void loadHomeInfo(final HomeInfo homeInfo){
		roadBooks = homeInfo.getRoadBooks();
		loadViews();
	}
	
	/**
	 * Clears first so rows are never duplicated. A null list leaves the container empty.
	 */
	private void loadViews(){
		container.removeAllViews();
		if(roadBooks == null){
			return;
		}
		ViewHolder vh = null;
		// index is advanced at the end of the body rather than in the header. Three items give two
		// rows, and the second row's layout2 is never made visible.
		for(int index = 0,len=roadBooks.size(); index<len;){
			// each row holds two items
			if(index % 2 == 0){
				vh = new ViewHolder();
				View convertView = InjectCore.injectOriginalObject(vh);
				container.addView(convertView);
			}
			final Journey item = roadBooks.get(index);
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v){
					Journey journey = new Journey();
					journey.setId(item.getId());
					journey.setSubject(item.getSubject());
					Intent intent = new Intent();
					intent.setClass(mContext, JourneyDetailActivity.class);
			    	MemoryUtil.putObject("_key_journey_obj", journey);
			    	AppActivityManager.startActivityWithAnim(mActivity,intent);
				}
			};
			if (index%2==0) {
				displayImage(item.getIconLink(),vh.bg1Icon);
				vh.name1Txt.setText(item.getSubject());
				vh.layout1.setOnClickListener(onClickListener);
				// Without author info the avatar is left as the row layout provides it, not reset
				// to the default icon.
				if(item.getAuthorInfo() != null){
					displayUserIcon(item.getAuthorInfo().getIcon(), vh.user1Icon);
				}
			}else if(index%2==1){
				vh.layout2.setVisibility(View.VISIBLE);
				displayImage(item.getIconLink(),vh.bg2Icon);
				vh.name2Txt.setText(item.getSubject());
				vh.layout2.setOnClickListener(onClickListener);
				if(item.getAuthorInfo() != null){
					displayUserIcon(item.getAuthorInfo().getIcon(), vh.user2Icon);
				}
			}
			index++;
		}
	}
	
	@InjectLayout(layout = R.layout.item_home_rb_layout)
	private class ViewHolder{
        @InjectView(id = R.id.item_layout_1)
        RelativeLayout layout1;
        @InjectView(id = R.id.item_bg_1)
        RecyclingImageView bg1Icon;
        @InjectView(id = R.id.item_user_icon_1)
        CirclePhotos user1Icon;
        @InjectView(id = R.id.item_name_1)
        TextView name1Txt;

        @InjectView(id = R.id.item_layout_2)
        RelativeLayout layout2;
        @InjectView(id = R.id.item_bg_2)
        RecyclingImageView bg2Icon;
        @InjectView(id = R.id.item_user_icon_2)
        CirclePhotos user2Icon;
		@InjectView(id = R.id.item_name_2)
		TextView name2Txt;
	}
	
	/**
	 * CirclePhotos fields are passed in here, so that type must be a RecyclingImageView. An empty
	 * path shows the default friend icon instead of downloading.
	 */
	private void displayUserIcon(final String path, final RecyclingImageView icon) {
		if (!StringUtils.isEmpty(path)) {
			mDownloader.downloadBitmap(urlFormat(path), icon, R.drawable.ic_friend_2);
		}else{
			icon.setImageResource(R.drawable.ic_friend_2);
		}
	}
	
	/**
	 * An empty path shows the placeholder image. Otherwise the placeholder appears while the
	 * download runs.
	 */
	private void displayImage(final String path, final RecyclingImageView icon) {
		if (!StringUtils.isEmpty(path)) {
			mDownloader.downloadBitmap(urlFormat(path), icon, R.drawable.photowall_moren);
		}else{
			icon.setImageResource(R.drawable.photowall_moren);
		}
	}
	
	/**
	 * Returns the path unchanged, so downloads use the stored link as is.
	 */
	private String urlFormat(String path){
		return path;
	}
}
