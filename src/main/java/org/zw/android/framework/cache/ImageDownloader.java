/*
 * Loads images for views and callbacks. load checks the memory cache on the caller's thread; on a
 * miss it shows the default image and queues an ImageItem to a pool of three daemon workers. Each
 * worker waits while paused, then reads the disk cache file or downloads the url into it, decodes
 * within the job's size, lets the callback process the bitmap and stores it in memory. The result
 * goes back through a main-looper Handler to deliver, which removes the job from mJobs and sets
 * the view only if the view still waits for that key.
 */
package org.zw.android.framework.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.impl.FrameworkConfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 图片下载器: memory cache first; otherwise a worker reads the disk cache or downloads the file
 * into it, decodes it within the requested (or configured maximum) size, lets the callback
 * process it, keeps it in memory and hands it to the view and the callback on the main thread.
 */
public final class ImageDownloader implements IBitmapDownloader {

	/** Whether images may be downloaded over a mobile network. */
	public static enum State {
		STATE_ON, STATE_OFF
	}

	/**
	 * Set by each constructor call, so the downloader built last is the one getImageDownloader
	 * returns.
	 */
	private static ImageDownloader _instance;

	private final Context mContext;
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final ImageCache mCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most three images are fetched or decoded at once, and the daemon threads do not keep the
	 * process alive.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageDownloader");
			t.setDaemon(true);
			return t;
		}
	});
	// the key each view waits for; touched on the main thread only
	private final Map<ImageView, String> mViewKeys = new WeakHashMap<ImageView, String>();
	/**
	 * Jobs queued and not yet delivered. The caller of load, deliver on the main thread and
	 * onCancelTask all use it, so each access locks the list.
	 */
	private final List<ImageItem> mJobs = new ArrayList<ImageItem>();
	private final Object mPauseLock = new Object();
	/**
	 * Guarded by mPauseLock; workers wait on that lock while it is true.
	 */
	private boolean mPaused;
	/**
	 * Volatile because workers read it in process while any thread may set it.
	 */
	private volatile State mState = State.STATE_ON;

	public ImageDownloader(FrameworkConfig config) {
		mContext = config.getContext();
		mMaxWidth = config.getMaxWidth();
		mMaxHeight = config.getMaxHeight();
		mCache = new ImageCache(config.getCachePercent(), config.getCacheDir());
		_instance = this;
	}

	/**
	 * The downloader created last.
	 */
	public static ImageDownloader getImageDownloader() {
		return _instance;
	}

	@Override
	public void downloadBitmap(String url, ImageView view, int defRes) {
		load(url, url, view, defRes, 0, 0, null, false);
	}

	@Override
	public void downloadBitmap(String url, ImageView view, ImageOption option) {
		downloadBitmap(url, view, 0, option);
	}

	@Override
	public void downloadBitmap(String url, ImageView view, int defRes, ImageOption option) {
		// The size goes into the key, e.g. "a.jpg" at 100 by 80 gives "a.jpg_100x80", so a smaller
		// decode is cached apart from the full one.
		load(url, memoryKey(url, option.getWidth(), option.getHeight()), view, defRes,
				option.getWidth(), option.getHeight(), option.getCallback(), false);
	}

	@Override
	public void downloadBitmap(String url, ImageView view, int defRes, boolean hd) {
		load(url, url, view, defRes, 0, 0, null, hd);
	}

	@Override
	public void downloadBitmap(String url, ImageView view, int defRes, String key,
			IDownloaderCallback callback, boolean hd) {
		load(url, key, view, defRes, 0, 0, callback, hd);
	}

	@Override
	public void downloadBitmap(String url, ImageView view) {
		load(url, url, view, 0, 0, 0, null, false);
	}

	@Override
	public void downloadBitmap(String url, IDownloaderCallback callback) {
		load(url, url, null, 0, 0, 0, callback, false);
	}

	@Override
	public void downloadBitmap(String url, ImageView view, String key, IDownloaderCallback callback) {
		load(url, key, view, 0, 0, 0, callback, false);
	}

	@Override
	public Bitmap getBitmap(String key) {
		return key == null ? null : mCache.getBitmap(key);
	}

	@Override
	public String getCacheLocalPath(String url) {
		if (url == null) {
			return null;
		}
		File file = mCache.getDiskFile(url);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	@Override
	public void onPause() {
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	@Override
	public void onResume() {
		synchronized (mPauseLock) {
			mPaused = false;
			mPauseLock.notifyAll();
		}
	}

	@Override
	public void onCancelTask() {
		synchronized (mJobs) {
			for (ImageItem job : mJobs) {
				job.cancelled = true;
			}
			mJobs.clear();
		}
		synchronized (mPauseLock) {
			mPauseLock.notifyAll();
		}
	}

	@Override
	public void setState(State state) {
		mState = state;
	}

	// the same url decoded at another size is another image in memory
	private static String memoryKey(String url, int width, int height) {
		// If either side is not positive, the plain url is the key.
		return width > 0 && height > 0 ? url + "_" + width + "x" + height : url;
	}

	private void load(String url, String key, ImageView view, int defRes, int width, int height,
			IDownloaderCallback callback, boolean hd) {
		// With both key and url null, getBitmap returns null, so only the default is shown and the
		// callback gets null.
		if (key == null) {
			key = url;
		}
		// Sizes not given (0 or less) become the configured maximum, e.g. 0 by 0 decodes within
		// mMaxWidth by mMaxHeight.
		final ImageItem job = new ImageItem(url, key, view,
				width > 0 ? width : mMaxWidth, height > 0 ? height : mMaxHeight, callback, hd);
		if (view != null) {
			// Recorded before the cache check, so a delivery of an older request for this view
			// sees the newer key and leaves the view alone.
			mViewKeys.put(view, key);
		}
		Bitmap cached = getBitmap(key);
		// A memory hit is served on the calling thread, and no job is queued.
		if (cached != null) {
			if (view != null) {
				view.setImageBitmap(cached);
			}
			if (callback != null) {
				callback.downloadFinish(job, cached);
			}
			return;
		}
		if (view != null) {
			// Replaces whatever a reused view showed before, while the load runs.
			showDefault(view, defRes);
		}
		if (url == null) {
			if (callback != null) {
				callback.downloadFinish(job, null);
			}
			return;
		}
		// Added before execution, so onCancelTask can reach the job before a worker picks it up.
		synchronized (mJobs) {
			mJobs.add(job);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				process(job);
			}
		});
	}

	private static void showDefault(ImageView view, int defRes) {
		if (defRes != 0) {
			view.setImageResource(defRes);
		} else {
			view.setImageDrawable(null);
		}
	}

	// worker thread
	private void process(final ImageItem job) {
		synchronized (mPauseLock) {
			// onCancelTask sets the flags and then notifies this lock, so cancelled jobs stop
			// waiting. An interrupt ends the job without any delivery.
			while (mPaused && !job.cancelled) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (job.cancelled) {
			return;
		}
		Bitmap bitmap = null;
		try {
			String path = job.url;
			if (isRemote(job.url)) {
				File file = mCache.getDiskFile(job.url);
				// With no cached file, a download happens only if mobile downloads are on or wifi
				// is active. Otherwise the absent file's path is still passed to the decoder.
				if (!file.exists() && (mState == State.STATE_ON || isWifi())) {
					download(job, file);
				}
				path = file.getAbsolutePath();
			}
			bitmap = BitmapUtils.createBitmap(path, job.width, job.height);
			if (bitmap != null && job.callback != null) {
				// The callback may replace the bitmap or return null, and a null result is not
				// cached.
				bitmap = job.callback.handleBitmap(job, bitmap, job.hd);
			}
			if (bitmap != null) {
				mCache.putBitmap(job.key, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure leaves this null, and it is still posted, so the callback also hears of
		// failed jobs.
		final Bitmap result = bitmap;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(job, result);
			}
		});
	}

	// main thread
	private void deliver(ImageItem job, Bitmap bitmap) {
		synchronized (mJobs) {
			// Removed before the cancel check, so cancelled jobs leave the list too.
			mJobs.remove(job);
		}
		if (job.cancelled) {
			return;
		}
		// The job reaches its view through a reference that may have been cleared by now.
		ImageView view = job.view.get();
		// a list row's view may be showing another image by now
		if (view != null && bitmap != null && job.key.equals(mViewKeys.get(view))) {
			view.setImageBitmap(bitmap);
		}
		if (job.callback != null) {
			job.callback.downloadFinish(job, bitmap);
		}
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// into a temporary file first, so the cache never holds half a download
	private void download(ImageItem job, File file) throws Exception {
		file.getParentFile().mkdirs();
		// The thread id in the name keeps two workers fetching the same url from writing one
		// temporary file.
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		HttpURLConnection conn = (HttpURLConnection) new URL(job.url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// Any other response writes nothing and leaves no cache file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// This is -1 when the server sends no length, and it is passed to the callbacks as it
			// is.
			int total = conn.getContentLength();
			if (job.callback != null) {
				job.callback.downloadStart(job, total);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int read;
				int done = 0;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (job.callback != null) {
						job.callback.downloadProgress(job, total, done, buffer, read);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// If the rename fails, the temporary copy is deleted and the cache file stays as it
			// was.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} finally {
			conn.disconnect();
		}
	}
}
