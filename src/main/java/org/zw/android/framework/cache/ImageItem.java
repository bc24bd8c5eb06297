/*
 * Holds one image download job: the source URL, cache key, target size, callback and hd flag. The
 * view is held weakly, so a pending job does not keep it alive.
 */
package org.zw.android.framework.cache;

import java.lang.ref.WeakReference;

import android.widget.ImageView;

/**
 * One download job of the ImageDownloader.
 */
public class ImageItem {

	final String url;
	final String key;
	final WeakReference<ImageView> view;
	final int width;
	final int height;
	final IDownloaderCallback callback;
	final boolean hd;
	/**
	 * This is volatile so that a cancel set on one thread is seen by the thread running the job.
	 */
	volatile boolean cancelled;

	ImageItem(String url, String key, ImageView view, int width, int height,
			IDownloaderCallback callback, boolean hd) {
		this.url = url;
		this.key = key;
		this.view = new WeakReference<ImageView>(view);
		this.width = width;
		this.height = height;
		this.callback = callback;
		this.hd = hd;
	}
}
