/*
 * Turns a page of forum replies into list rows showing the author name, the text, the floor and
 * image thumbnails, and reuses row views through a holder kept in each view's tag. Tapping a
 * thumbnail opens the image preview at that image among all the images in the adapter's list.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.Visitor;
import com.velremex.config.VelremexConfig;

import java.io.Serializable;
import java.util.ArrayList;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

public class ReplyAdapter extends PageAdapter<ForumBean> {

	private int IconWidth = 64;
	private int maxSize = 3;
	private int padding = 5;
	
	public ReplyAdapter(Context context) {
		super(context);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_left);
		// Example: screen width 1080, margin 30, maxSize 3 and padding 5 give (1080 - 60 - 10) / 3
		// = 336 pixels, with the fraction dropped.
		IconWidth = (VelremexConfig.SCREEN_WIDTH - margin * 2 - (maxSize - 1) * padding) / maxSize;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ForumBean bean = getItem(position);
		HolderView holder = null;
		if (v == null) {
			holder = new HolderView();
			v = InjectCore.injectOriginalObject(holder);
			v.setTag(holder);
		} else {
			holder = (HolderView) v.getTag();
		}
		
		Serializable ad = bean.getAuthor();
		if(ad instanceof VelremexUser){
			holder.name.setText(((VelremexUser) ad).getNickname());
		}else{
			holder.name.setText(((Visitor) ad).getName());
		}
		
		// A recycled row still holds the previous reply's images and text, so both are cleared
		// before the row is filled.
		holder.imageContent.removeAllViews();
		holder.txtContent.setText("");
		String r = null ;
		// Example: a rid of 7 makes a text item read "回复@7 楼: " followed by the HTML-encoded text,
		// all inside the coloured font tag.
		if(bean.getRid()>0){
			r = bean.getRid()+" 楼";				
		}
		for (final ForumContentBean content : bean.getContents()) {
			if (content.getContentType() == ForumContentType.TEXT) {
				if (r != null) {
					holder.txtContent.setText(Html.fromHtml("回复<font color=\"#32c1df\">@"+ r +": " + TextUtils.htmlEncode(String.valueOf(content.getContent()))+"</font>"));
				} else {
					holder.txtContent.setText(content.getContent());
				}
			} else if (content.getContentType() == ForumContentType.IMAGE) {
				// Every image item gets its own square thumbnail with padding on its left, with no
				// limit on the count; the content value goes straight to the downloader, with the
				// logo as the placeholder.
				RecyclingImageView icon = new RecyclingImageView(mContext);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IconWidth, IconWidth);
				lp.leftMargin = padding;
				holder.imageContent.addView(icon, lp);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						previewImage(content.getContent());
					}
				});
				mDownloader.downloadBitmap(content.getContent(), icon, R.drawable.logo);
			}
		}

		holder.floor.setText(bean.getFloor() + " 楼");

		return v;
	}
	
	/**
	 * Lists the content keys of all image items in the adapter's mList in order, and starts the
	 * preview at the clicked key, or at 0 when that key is not found.
	 */
	private void previewImage(String id) {
		if (id != null) {
			ArrayList<String> mPhotos = new ArrayList<String>();
			for (ForumBean bean : mList) {
				for (ForumContentBean content : bean.getContents()) {
					if (content.getContentType() == ForumContentType.IMAGE) {
						mPhotos.add(content.getContent());
					}
				}
			}

			int index = mPhotos.indexOf(id);
			Intent intent = new Intent();
			intent.setClass(mContext, ImagePreviewActivity.class);
			intent.putExtra("index", index < 0 ? 0 : index);
			intent.putStringArrayListExtra("bigImgKeys", mPhotos);
			mContext.startActivity(intent);
		}
	}
	
	@InjectLayout(layout = R.layout.item_comment_layout)
	private class HolderView {
		@InjectView(id = R.id.item_comment_icon)
		private RecyclingImageView icon;
		@InjectView(id = R.id.item_comment_name)
		private TextView name;
		@InjectView(id = R.id.item_comment_text_content)
		private TextView txtContent;
		@InjectView(id = R.id.item_image_container)
		private LinearLayout imageContent;
		@InjectView(id = R.id.item_comment_floor)
		private TextView floor;
	}
	
	
}
