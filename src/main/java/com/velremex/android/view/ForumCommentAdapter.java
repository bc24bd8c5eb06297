/*
 * Keeps pages of TravelNewBean items for the forum comment list and sizes image thumbnails so that
 * maxSize of them fit across the screen. previewImage gathers every IMAGE content from all loaded
 * items, in list order, and starts ImagePreviewActivity on the tapped one.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.TravelNewBean;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;

public final class ForumCommentAdapter extends PageAdapter<TravelNewBean> {

	public ForumCommentAdapter(Context context) {
		super(context);
		
		int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
		// Field initializers run after super() and before this line, so maxSize is 3 and padding
		// is 5 here. With SCREEN_WIDTH 720 and margin 20, the width is (720 - 40 - 2*5) / 3 = 223,
		// using integer division.
		IconWidth = (VelremexConfig.SCREEN_WIDTH - margin*2 - (maxSize - 1) * padding) / maxSize;
	}

	/**
	 * The constructor always overwrites this default of 64 with a width computed from the screen.
	 */
	private int IconWidth = 64;
	
	private int maxSize = 3;
	
	private int padding = 5;
	
	private int id;//旅行id
	
	public void setId(int id){
		this.id = id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return convertView;
	}
	
	private void previewImage(String path) {
		if (path != null) {
			ArrayList<String> mPhotos = new ArrayList<String>();
			// Images are taken from every item in mList, not only the tapped one, so the preview
			// can page through all of them in order.
			for (TravelNewBean item : mList) {
				for(ForumContentBean content : item.getContents()) {
					if(content.getContentType() == ForumContentType.IMAGE) {
						mPhotos.add(content.getContent());
					}
				}
			}
			// indexOf returns the first match, so a duplicate path opens at its first occurrence;
			// a path not in the list gives -1.
			int index = mPhotos.indexOf(path);
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePreviewActivity.class);
			// A path that is not found (-1) falls back to the first image.
			intent.putExtra("index",index < 0 ? 0 : index);
			intent.putStringArrayListExtra("bigImgKeys", mPhotos);
			mContext.startActivity(intent);
		}
	}
}
