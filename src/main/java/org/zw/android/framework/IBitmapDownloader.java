package org.zw.android.framework;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageDownloader;
import org.zw.android.framework.cache.ImageOption;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片下载器: loads an image by URL (or local file path) from the memory cache, the disk cache
 * or the network, and shows it in a view or hands it to a callback.
 */
public interface IBitmapDownloader {

	/**
	 * Shows url in view, with defRes until it is loaded (0: no default image).
	 */
	public void downloadBitmap(String url, ImageView view, int defRes);

	/**
	 * Decodes within the option's size and passes the image through the option's callback.
	 */
	public void downloadBitmap(String url, ImageView view, ImageOption option);

	public void downloadBitmap(String url, ImageView view, int defRes, ImageOption option);

	/**
	 * Without a callback hd changes nothing.
	 */
	public void downloadBitmap(String url, ImageView view, int defRes, boolean hd);

	/**
	 * key names the image in the memory cache; hd is passed on to the callback's handleBitmap.
	 */
	public void downloadBitmap(String url, ImageView view, int defRes, String key,
			IDownloaderCallback callback, boolean hd);

	public void downloadBitmap(String url, ImageView view);

	/**
	 * Only hands the image to the callback.
	 */
	public void downloadBitmap(String url, IDownloaderCallback callback);

	/**
	 * A null key names the image by its url.
	 */
	public void downloadBitmap(String url, ImageView view, String key, IDownloaderCallback callback);

	/**
	 * The image kept in the memory cache under key, or null.
	 */
	public Bitmap getBitmap(String key);

	/**
	 * The disk cache file of url, or null if it was not downloaded.
	 */
	public String getCacheLocalPath(String url);

	/**
	 * Downloads wait until onResume; cached images still show.
	 */
	public void onPause();

	public void onResume();

	/**
	 * Drops every download not yet delivered.
	 */
	public void onCancelTask();

	/**
	 * STATE_OFF: download only over Wi-Fi.
	 */
	public void setState(ImageDownloader.State state);
}
