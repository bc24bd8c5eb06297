/*
 * Holds one album page per key for a ViewPager. instantiateItem builds a new PhotosItem for the
 * key at that position and attaches it; destroyItem recycles it and then detaches it. Each page
 * view therefore lives only while the pager keeps it.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velremex.android.widget.PhotosItem;

import java.util.List;

/**
 * Pages of a user's album: one PhotosItem per big-image key, loaded when its page is built.
 */
public final class photosAdapter extends PagerAdapter {

	private final Activity mActivity;
	private final List<String> mKeys;

	public photosAdapter(Activity activity, List<String> keys) {
		mActivity = activity;
		mKeys = keys;
	}

	@Override
	public int getCount() {
		// A null key list counts as zero pages, so the pager builds no page from it.
		return mKeys == null ? 0 : mKeys.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotosItem item = new PhotosItem(mActivity);
		item.setData(mActivity, mKeys.get(position));
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PhotosItem item = (PhotosItem) object;
		item.recycle();
		container.removeView(item);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is the whole match.
		return view == object;
	}
}
