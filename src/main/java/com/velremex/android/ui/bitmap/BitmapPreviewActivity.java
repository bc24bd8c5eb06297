/*
 * Downloads and shows a single image named by the value under KEY_BITMAP_PATH. A value containing
 * "/" is used directly as the download address; any other value is treated as an icon key and
 * turned into a URL by ImageManager. mDownloader reports progress and completion through callbacks
 * that post their view changes through mHandler. The label shows a percentage while loading and is
 * hidden once the download finishes.
 */
package com.velremex.android.ui.bitmap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.common.ImageManager;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageItem;

/**
 * 图片预览界面
 * 传入：String {@link BitmapPreviewActivity#KEY_BITMAP_PATH},图片路径或图标key
 * 
 */
public final class BitmapPreviewActivity extends FlowActivity {
	public static final String KEY_BITMAP_PATH = "_bitmap_path";
	BitmapPreview preview;
	TextView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bitmap_preview_layout);

		preview = (BitmapPreview) findViewById(R.id.ioffer_program_preview_image_view);
		loadingView = (TextView) findViewById(R.id.ioffer_program_preview_download_hint);
		loadingView.setVisibility(View.VISIBLE);

		// Cancels the downloader's pending task before the new request is started.
		mDownloader.onCancelTask();
		String path = findString(KEY_BITMAP_PATH);
		// With no path, nothing is requested and the loading label stays visible.
		if (path != null) {
			String url = null;
			// For example "photos/pic.jpg" is used as is, while "ab12" has no slash and goes
			// through getURLByIconKey.
			if (path.contains("/")) {
				url = path;
			} else {
				url = ImageManager.getURLByIconKey(path);
			}
			
			mDownloader.downloadBitmap(url, new IDownloaderCallback() {

				@Override
				public void downloadProgress(ImageItem item, final int total,
						final int parent, byte[] data, int length) {
					mHandler.post(new Runnable() {
						public void run() {
							loadingView
									.setText((100L * parent / total) + "" + "%");
						}
					});
				}

				@Override
				public void downloadFinish(ImageItem item, final Bitmap src) {
					mHandler.post(new Runnable() {
						public void run() {
							loadingView.setVisibility(View.INVISIBLE);
							// A null bitmap still hides the label but leaves the preview empty.
							if (src != null) {
								preview.loadBitmap(src);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
