/*
 * Displays one downloaded image in a frame, showing a spinning indicator during the download and a
 * text hint when the download fails. setData turns an image key into a URL and hands it to the
 * shared downloader. The download callbacks only post message codes to mHanlder, and its
 * handleMessage changes the views, so view work runs on the thread that built the item. reload
 * fetches the image the same way but with no callback, so it shows neither the spinner nor the
 * hint.
 */
package com.velremex.android.widget;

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

import com.velremex.android.common.ImageManager;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.R;

import org.zw.android.framework.IBitmapDownloader;
import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;
import org.zw.android.framework.cache.RecyclingImageView;

public final class PhotosItem extends FrameLayout {

	private RecyclingImageView imageView;
	private IBitmapDownloader mDownloader;
	private Handler mHanlder;
	private ImageView mRoateView;
	private Bitmap bitmap;

	private TextView mHintView;

	/**
	 * Message codes passed from the download callbacks to mHanlder.
	 */
	final static int MSG_SHOW_ROATE = 1;
	final static int MSG_HIDE_ROATE = 2;
	final static int MSG_BITMAP_ERROR = 3;

	public PhotosItem(Context context) {
		this(context, null);
	}

	public PhotosItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDownloader = VelremexServiceImpl.getVelremexService().getDownloader();
		LayoutInflater.from(getContext())
				.inflate(R.layout.activity_photos_item, this);
		imageView = (RecyclingImageView) findViewById(R.id.activity_photos_item_img);
		mRoateView = (ImageView) findViewById(R.id.rorate_image);

		mHintView = (TextView) findViewById(R.id.rorate_textview);
		// The hint stays hidden until a download reports failure.
		mHintView.setVisibility(View.GONE);

		// The no-argument Handler binds to the looper of the thread that runs this constructor.
		mHanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ROATE:
					mRoateView.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							getContext(), R.anim.loading_anim);
					// A linear interpolator keeps the spin at a constant speed.
					animation.setInterpolator(new LinearInterpolator());
					mRoateView.startAnimation(animation);
					break;
				case MSG_HIDE_ROATE:
					mRoateView.setAnimation(null);
					mRoateView.setVisibility(View.GONE);
					break;
				case MSG_BITMAP_ERROR:
					mHintView.setVisibility(View.VISIBLE);
					mHintView.setText("下载失败");
					break;
				default:
					break;
				}
			}
		};
	}

	public void setData(Activity activity, String imageKey) {

		String url = ImageManager.getURLByIconKey(imageKey);

		mDownloader.downloadBitmap(url, imageView, null,
				new IDownloaderCallback() {

					@Override
					public void downloadStart(ImageItem job, int total) {
						mHanlder.obtainMessage(MSG_SHOW_ROATE).sendToTarget();
					}

					@Override
					public void downloadFinish(ImageItem job, Bitmap src) {
						// The spinner is hidden on every finish; a null bitmap also shows the
						// failure hint.
						mHanlder.obtainMessage(MSG_HIDE_ROATE).sendToTarget();
						if (src == null) {
							mHanlder.obtainMessage(MSG_BITMAP_ERROR)
									.sendToTarget();
						}
					}
				});
	}

	public void recycle() {
		// The view is cleared before any recycle, so it never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	public void reload(Activity activity, String imageKey) {
		String url = ImageManager.getURLByIconKey(imageKey);
		mDownloader.downloadBitmap(url, imageView);
	}

}
