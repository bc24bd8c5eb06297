/*
 * Horizontal ad carousel that looks endless: its adapter reports Integer.MAX_VALUE items whenever
 * the list is non-empty and maps each position back to an item with position modulo size. Images
 * come through the framework bitmap downloader with one shared ImageOption. The first bitmap
 * decoded fixes the banner size from its aspect ratio and resizes the view, and every bitmap is
 * then scaled to that size. A fling moves one item by sending a D-pad key.
 */
package com.velremex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.velremex.android.ui.R;
import com.velremex.bean.AdvertiseBean;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.impl.FrameworkFacade;
import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

/**
 * 广告轮播控件
 *
 */
public final class AdvertiseGallery extends Gallery {

	private List<AdvertiseBean> mList = new ArrayList<AdvertiseBean>();
	private ImageOption op = new ImageOption();
	/**
	 * Zero until the first image arrives; after that they hold the banner size that every bitmap
	 * is scaled to.
	 */
	private int advertis_width = 0;
	private int advertis_height = 0;
	
	private AdvertiseAdapter mAdapter = new AdvertiseAdapter();
	protected IBitmapDownloader mDownloader;
	
	public AdvertiseGallery(Context context) {
		this(context, null);
	}
	
	public AdvertiseGallery(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		setAdapter(mAdapter);
		mDownloader = FrameworkFacade.getFrameworkFacade().getBitmapDownloader();
		op.setCallback(new IDownloaderCallback() {
			
			@Override
			public Bitmap handleBitmap(String url, Bitmap src, boolean hd) {
				
				// Example: a screen width of 1080 and a 640x320 image give mul 2, so the banner
				// becomes 1080x540.
				if(advertis_width == 0||advertis_height == 0){
					
					advertis_width = VelremexConfig.SCREEN_WIDTH;
					float width = src.getWidth();
					float height =src.getHeight();
					float mul = width/height;
					advertis_height = (int)(VelremexConfig.SCREEN_WIDTH/mul);
					// Layout params are changed through post so the resize runs on the view's
					// thread; the cast requires the parent to be a RelativeLayout.
					AdvertiseGallery.this.post(new Runnable() {
						
						@Override
						public void run() {
							
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) AdvertiseGallery.this.getLayoutParams();
							params.width = advertis_width;
							params.height = advertis_height;
							AdvertiseGallery.this.setLayoutParams(params);
						}
					});
				}
				
				Bitmap bitmap;
				try {
					
					bitmap = Bitmap.createScaledBitmap(src,advertis_width,advertis_height, true);
				
				}catch(Throwable e) {
					
					e.printStackTrace();
					// If scaling throws anything, the callback's default handling produces the
					// bitmap instead.
					bitmap = super.handleBitmap(url, src, hd);
				}
				
				
				return bitmap;
			}
			
			@Override
			public void downloadFinish(String url, Bitmap bitmap) {
				
			}
		});
		
		// Requested download size: full screen width and half the screen height.
		op.setWidth(VelremexConfig.SCREEN_WIDTH);
		op.setHeight(VelremexConfig.SCREEN_HEIGHT/2);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		int kEvent;
		// A finger moving right (e2 x greater than e1 x) sends DPAD_LEFT, which moves to the
		// previous item; otherwise DPAD_RIGHT moves to the next.
		if (isScrollingLeft(e1, e2)) {
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kEvent, null);
	
		return false;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { 
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	protected void loadAdvertise(List<AdvertiseBean> list) {
		
		// Null or empty input keeps the current items.
		if(list == null || list.isEmpty()) {
			return;
		}
		
		mList.clear();
		
		for(AdvertiseBean bean : list) {
			mList.add(bean);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	protected AdvertiseBean getItem(int position) {
		
		// Requires a non-empty list; the modulo throws ArithmeticException when size is 0.
		return mList.get(position % mList.size());
	}
	
	protected boolean isEmpty() {
		
		return mList.isEmpty();
	}
	
	protected int size() {
		
		return mList.size();
	}
	
	private class AdvertiseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With items, the count is huge so the user can scroll either way for a very long
			// time; AdvertiseLayout keeps the selection near the middle.
			int result = 0;
			if(mList.size() != 0) {
				result = Integer.MAX_VALUE;
			} else {
				result = 0;
			}
			return result;
		}

		@Override
		public AdvertiseBean getItem(int position) {
			return mList.get(position % mList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AdvertiseBean bean = getItem(position);
			
			HolderView holder;
			if(convertView == null) {
				holder = new HolderView();
				convertView = InjectCore.injectOriginalObject(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			// Rows are reused, so each call restarts the download into the same icon, showing the
			// placeholder until the image arrives.
			mDownloader.downloadBitmap(bean.getClientImage(), holder.icon, R.drawable.ic_activity_1,op);
			
			return convertView;
		}
	}
	
	@InjectLayout(layout = R.layout.item_promotion)
	private class HolderView {
		@InjectView(id = R.id.promotion_item_icon)
		RecyclingImageView icon; //广告图片
	}
}
