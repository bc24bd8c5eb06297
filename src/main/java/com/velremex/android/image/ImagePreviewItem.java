/*
 * One page of the image preview, made of an ImageOperateView for the zoomable picture, a spinning
 * loading indicator and a failure hint. setData resolves a key and then either shows a cached
 * bitmap at once or starts a download through the framework's bitmap downloader. The download
 * callbacks only post messages to mHanlder, and its handleMessage makes all of the view changes.
 * recycle and reload let a pager clear a page and fill it again.
 */
package com.velremex.android.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.utils.ImageUtils;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.impl.FrameworkFacade;

public final class ImagePreviewItem extends FrameLayout {
	private ImageOperateView operateView;
	private ImageView mRoateView;
	private TextView mHintView;
	/**
	 * Message codes for mHanlder: show or hide the spinner, show the failure hint, or display a
	 * downloaded bitmap carried in msg.obj.
	 */
	static final int MSG_SHOW_ROATE = 1;
	static final int MSG_HIDE_ROATE = 2;
	static final int MSG_BITMAP_ERROR = 3;
	static final int MSG_BITMAP_LOAD = 4;
	private IBitmapDownloader mDownloader = FrameworkFacade.getFrameworkFacade()
			.getBitmapDownloader();

	/**
	 * Each page has one option object, and every setData call that starts a download installs a
	 * new callback on it.
	 */
	private final ImageOption op = new ImageOption();

	private Handler mHanlder;

	public ImagePreviewItem(Context context) {
		this(context, null);
	}

	public ImagePreviewItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(getContext()).inflate(
				R.layout.ac_image_preview_item, this);
		operateView = (ImageOperateView) findViewById(R.id.activity_photos_container);

		mRoateView = (ImageView) findViewById(R.id.rorate_image);
		mHintView = (TextView) findViewById(R.id.rorate_textview);
		mHintView.setVisibility(View.GONE);
		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// messages sent from the download callbacks are handled on that thread.
		mHanlder = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ROATE:
					mRoateView.setVisibility(View.VISIBLE);
					Animation operatingAnim = AnimationUtils.loadAnimation(
							getContext(), R.anim.loading_anim);
					operatingAnim.setInterpolator(new LinearInterpolator());
					mRoateView.startAnimation(operatingAnim);
					break;
				case MSG_HIDE_ROATE:
					mRoateView.setAnimation(null);
					mRoateView.setVisibility(View.GONE);
					break;
				case MSG_BITMAP_LOAD:
					mRoateView.setVisibility(View.GONE);
					mHintView.setVisibility(View.GONE);
					// The type check skips a message that carries no bitmap, which leaves the
					// previous image in place.
					if (msg.obj instanceof Bitmap) {
						operateView.loadBitmap((Bitmap) msg.obj);
					}
					break;
				case MSG_BITMAP_ERROR:
					mHintView.setVisibility(View.VISIBLE);
					mHintView.setText("下载失败");
					break;
				}
			}
		};
	}

	public void setData(Activity activity, String url) {
		if (url != null) {
			String key = null;
			// A value containing a slash is taken as a full URL or path; any other value is
			// treated as an icon key and turned into a URL by ImageUtils.
			if (url.contains("/")) {
				key = url;
			} else {
				key = ImageUtils.getURLByIconKey(url);
			}
			Bitmap desBitmap = mDownloader.getBitmap(key);
			// A recycled cached bitmap counts as a cache miss and is fetched again.
			if (desBitmap == null || desBitmap.isRecycled()) {
				RecyclingImageView ri = new RecyclingImageView(getContext());
				op.setCallback(new IDownloaderCallback() {

					@Override
					public void downloadStart(String url, int itemPosition) {
						mHanlder.obtainMessage(MSG_SHOW_ROATE).sendToTarget();
					}

					@Override
					public void downloadFinish(String url, Bitmap src) {
						// The spinner is hidden first whatever the outcome; a null bitmap then
						// shows the failure hint instead of loading.
						mHanlder.obtainMessage(MSG_HIDE_ROATE).sendToTarget();
						if (src == null) {
							mHanlder.obtainMessage(MSG_BITMAP_ERROR)
									.sendToTarget();
						} else {
							mHanlder.obtainMessage(MSG_BITMAP_LOAD, src)
									.sendToTarget();
						}
					}
				});
				mDownloader.downloadBitmap(key, ri, op);
			} else {
				operateView.loadBitmap(desBitmap);
			}
		}
	}

	/**
	 * Delegates to ImageOperateView.reset, which recycles the displayed bitmap and restores the
	 * default zoom.
	 */
	public void recycle() {
		operateView.reset();
	}

	public void reload(Activity activity, String url) {
		setData(activity, url);
	}

}
