package com.velremex.android.image;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the big-picture preview: one ImagePreviewItem per picture URL (or image key), whose
 * bitmap is released when the page is dropped.
 */
public final class ImagePreviewAdapter extends PagerAdapter {

	private final Activity mActivity;
	private final List<String> mUrls;

	public ImagePreviewAdapter(Activity activity, List<String> urls) {
		mActivity = activity;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImagePreviewItem item = new ImagePreviewItem(mActivity);
		item.setData(mActivity, mUrls.get(position));
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImagePreviewItem item = (ImagePreviewItem) object;
		item.recycle();
		container.removeView(item);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
