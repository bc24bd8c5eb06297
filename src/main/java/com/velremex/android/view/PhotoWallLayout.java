/*
 * Photo-wall view that shows a list of images as a placeholder, one full-size tile, two equal
 * tiles, or a three-tile layout for three or more. loadPhotos copies each bean's medium path (for
 * display) and full path (for preview) into two parallel lists, and loadAllPhotos, also run from
 * onResume, rebuilds the container from them. A tap on a tile goes to the optional callback first,
 * and unless it returns false, previewPhotos opens the preview activity with all full-size paths
 * and the tapped index. With no photos, a tap anywhere on the view calls onEmptyClick instead.
 */
package com.velremex.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppHandler;
import com.velremex.android.image.ImagePreviewActivity;
import com.velremex.android.ui.R;
import com.velremex.bean.ImageBean;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 照片墙控件
 */

@InjectLayout(layout = R.layout.view_photos_layout)
public final class PhotoWallLayout extends BaseLinearlayout {
	/** 背景图路径 */
	private ArrayList<String> mPhotos = new ArrayList<String>();
	/** 原始图 */
	private ArrayList<String> mOriginal = new ArrayList<String>();

	public interface IPhotoWallOnclick {
		/**
		 * 点击事件
		 * 
		 * @param index
		 * @return true 表示执行默认预览,false表示已自行处理
		 */
		boolean onClick(int index);

		/**
		 * 无背景图的点击事件
		 */
		void onEmptyClick();
	}

	/** 点击回调 */
	private IPhotoWallOnclick mClick;

	/**
	 * Injected in the constructor; each pass of loadAllPhotos empties and refills it.
	 */
	@InjectView(id = R.id.photo_container)
	private LinearLayout viewContainer;
	/**
	 * Three-tile view and its holder, created on the first load with three or more photos and
	 * reused on later loads.
	 */
	private View threeView;
	private HolderView threeHolder;
	
	@InjectLayout(layout = R.layout.view_photos_three_layout)
	private class HolderView{
		@InjectView(id = R.id.photo_item_1)
		private RecyclingImageView mIcon1;
		@InjectView(id = R.id.photo_item_2)
		private RecyclingImageView mIcon2;
		@InjectView(id = R.id.photo_item_3)
		private RecyclingImageView mIcon3;
	}

	public PhotoWallLayout(Context context) {
		this(context, null);
	}

	public PhotoWallLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injection has to happen here so that viewContainer is set before loadPhotos or onResume
		// use it.
		InjectCore.injectUIProperty(this);
	}

	/**
	 * 加载背景图列表数据
	 * 
	 * @param mData
	 * @param click
	 */
	public void loadPhotos(List<ImageBean> mData, IPhotoWallOnclick click) {
		// This runs before the null check, so a null list still resets the background but keeps
		// the previous photos and callback.
		viewContainer.setBackgroundResource(R.drawable.photowall_moren);
		if (mData == null) {
			return;
		}
		this.mClick = click;
		// Both lists are rebuilt together, so index i in mPhotos and mOriginal refers to the same
		// bean; an empty list leads to the placeholder layout.
		this.mPhotos.clear();
		this.mOriginal.clear();
		for (ImageBean bean : mData) {
			mPhotos.add(bean.getFileMediumPath());
			mOriginal.add(bean.getFilePath());
		}
		loadAllPhotos();
	}

	/**
	 * 预览图片
	 * 
	 * @param index
	 *            点击对应的索引
	 */
	public void previewPhotos(int index) {
		if (this.mOriginal.isEmpty()) {
			Toast.makeText(mContext, "没有添加背景图", Toast.LENGTH_SHORT).show();
			return;
		}
		// A negative index, or one beyond the list size, falls back to 0.
		if (index < 0 || index > this.mPhotos.size()) {
			index = 0;
		}
		this.mHandler.removeMessages(999);
		Intent intent = new Intent();
		intent.setClass(mContext, ImagePreviewActivity.class);
		intent.putExtra("index", index);
		intent.putStringArrayListExtra("bigImgKeys", this.mOriginal);
		AppActivityManager.startActivityWithAnim(mActivity, intent);
	}

	@Override
	public void onResume() {
		loadAllPhotos();
	}

	private void loadAllPhotos() {
		int size = this.mPhotos.size();
		if (size <= 0) {
			// With no photos there are no tiles, so the whole view takes taps and forwards them to
			// onEmptyClick.
			this.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mClick != null) {
						mClick.onEmptyClick();
					}
				}
			});
			viewContainer.removeAllViews();
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.photowall_moren);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			viewContainer.addView(iv, p);
		} else {
			// Clears the view-level listener so taps reach the tiles, each of which carries its
			// list index in its tag.
			this.setOnClickListener(null);
			OnClickListener oc = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag indexes both lists. For example, tapping the second tile of a
					// two-photo wall gives 1, and if the callback returns true or is unset,
					// previewPhotos(1) opens the preview on the second full-size image.
					int index = (Integer) v.getTag();
					boolean back = true;
					if (mClick != null) {
						back = mClick.onClick(index);
					}
					if (back) {
						previewPhotos(index);
					}
				}
			};
			// Emptying the container first also detaches the reused three-tile view, which Android
			// would refuse to add again while it still has a parent.
			viewContainer.removeAllViews();
			if (size == 1) {
				// 1张
				RecyclingImageView iv2 = new RecyclingImageView(mContext);
				iv2.setImageResource(R.drawable.photowall_moren);
				iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// Weight 1 on every tile splits the container evenly, so with two tiles each gets
				// half.
				p2.weight = 1;
				viewContainer.addView(iv2, p2);
				iv2.setTag(0);
				displayImage(this.mPhotos.get(0), iv2);
				iv2.setOnClickListener(oc);
			} else if (size == 2) {
				// 2张
				RecyclingImageView iv2 = new RecyclingImageView(mContext);
				iv2.setImageResource(R.drawable.photowall_moren);
				iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				p2.weight = 1;
				iv2.setTag(0);
				iv2.setOnClickListener(oc);
				viewContainer.addView(iv2, p2);

				RecyclingImageView iv3 = new RecyclingImageView(mContext);
				iv3.setImageResource(R.drawable.photowall_moren);
				iv3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams p3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				p3.weight = 1;
				iv3.setTag(1);
				iv3.setOnClickListener(oc);
				viewContainer.addView(iv3, p3);

				displayImage(this.mPhotos.get(0), iv2);
				displayImage(this.mPhotos.get(1), iv3);
			} else {
				// 3张和超过3张
				if (threeHolder == null) {
					threeHolder = new HolderView();
					// Inflates the three-tile layout and fills the holder's icons; this happens
					// once, and later loads reuse threeView.
					threeView = InjectCore.injectOriginalObject(threeHolder);
				}
				LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				viewContainer.addView(threeView, p1);
				// Each icon is reset to the placeholder with tag -1 before photos are bound, so
				// images from an earlier load don't linger.
				threeHolder.mIcon1.setOnClickListener(null);
				threeHolder.mIcon2.setOnClickListener(null);
				threeHolder.mIcon3.setOnClickListener(null);
				threeHolder.mIcon1.setImageResource(R.drawable.photowall_moren);
				threeHolder.mIcon2.setImageResource(R.drawable.photowall_moren);
				threeHolder.mIcon3.setImageResource(R.drawable.photowall_moren);
				threeHolder.mIcon1.setTag(-1);
				threeHolder.mIcon1.setOnClickListener(oc);
				threeHolder.mIcon2.setTag(-1);
				threeHolder.mIcon2.setOnClickListener(oc);
				threeHolder.mIcon3.setTag(-1);
				threeHolder.mIcon3.setOnClickListener(oc);

				// This caps the loop at three. With five photos only the first three appear, but
				// the preview still receives all five originals.
				int shownCount = 0;
				if (this.mPhotos.size() >= 3) {
					shownCount = 3;
				} else {
					shownCount = this.mPhotos.size();
				}
				for (int i = 0; i < shownCount; i++) {
					String p = this.mPhotos.get(i);
					if (i == 0) {
						threeHolder.mIcon1.setTag(0);
						displayImage(p, threeHolder.mIcon1);
					} else if (i == 1) {
						threeHolder.mIcon2.setTag(1);
						displayImage(p, threeHolder.mIcon2);
					} else if (i == 2) {
						threeHolder.mIcon3.setTag(2);
						displayImage(p, threeHolder.mIcon3);
					}
				}
			}
		}
	}

	private void displayImage(String key, RecyclingImageView iv) {
		// An empty path shows the placeholder directly; otherwise the downloader loads the bitmap
		// into the view with the placeholder as its default.
		if (!StringUtils.isEmpty(key)) {
			this.mDownloader.downloadBitmap(key, iv, R.drawable.photowall_moren);
		} else {
			iv.setImageResource(R.drawable.photowall_moren);
		}
	}

	@Override
	public AppHandler getAppHandler() {
		return new AppHandler(mActivity) {
			@Override
			public void disposeMessage(Message msg) {
				int what = msg.what;
			}
		};
	}

}
