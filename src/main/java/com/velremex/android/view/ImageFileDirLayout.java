/*
 * Scans the device's image folders on a background thread and shows them as a three-column grid of
 * tiles, each with the folder name and its first image as the cover. onResume starts a scan only
 * when none is running and no folders are loaded. The task fills mFileList, optionally with a
 * camera entry first, then sends message 1, which the handler from getAppHandler turns into a
 * loadView call. Tapping a tile passes its directory to the FileDirOnClick listener.
 * setDirListener must be called before the scan runs for hasCamera to take effect.
 */
package com.velremex.android.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velremex.android.AppHandler;
import com.velremex.android.ui.R;
import com.velremex.asynctask.AsyncTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.config.VelremexConfig;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.cache.RecyclingImageView;
import org.zw.android.framework.scaner.FileScaner;
import org.zw.android.framework.scaner.ImageFile;
import org.zw.android.framework.scaner.ImageFileDirectory;

/**
 * 图片目录
 */
public class ImageFileDirLayout extends BaseLinearlayout {
	/**
	 * Any directory whose name equals this is drawn with the camera icon.
	 */
	public static final String CameraItem = "照相机";
	private final int ROW_COLUMN = 3;
	/**
	 * Subtracted from the screen width before it is split into columns.
	 */
	private final int PADDING = 8;
	private final List<ImageFileDirectory> mFileList = new ArrayList<ImageFileDirectory>();
	private FileDirOnClick mListener;
	private boolean mHasCamera;
	/**
	 * Written on the worker thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean mScanning;

	public ImageFileDirLayout(Context context) {
		this(context, null);
	}

	public ImageFileDirLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHandler.setMessageText("正在扫描图片...");
	}

	public void setDirListener(FileDirOnClick listener, boolean hasCamera) {
		this.mListener = listener;
		this.mHasCamera = hasCamera;
	}

	@Override
	public AppHandler getAppHandler() {
		return new AppHandler(mContext) {

			@Override
			public void disposeMessage(Message msg) {
				// Only message 1 is handled; the scan task sends it when it finishes.
				if (msg.what == 1) {
					loadView();
				}
			}
		};
	}

	@Override
	public void onResume() {
		// The list is never cleared in this class, so once folders have loaded, later resumes do
		// not scan again.
		if (!mScanning && mFileList.isEmpty()) {
			mScanning = true;
			AsyncTaskExecutor.executeTaskInNewThread(new AsyncTask(mHandler) {

				@Override
				public void process() {
					try {
						List<ImageFileDirectory> list = FileScaner.scanImageFile(mContext);
						// Adding the camera entry first puts it on the first tile.
						if (mHasCamera) {
							ImageFileDirectory dir = new ImageFileDirectory();
							dir.setFileDirName(CameraItem);
							mFileList.add(dir);
						}
						mFileList.addAll(list);
					} finally {
						mScanning = false;
					}
					sendMessage(1);
				}
			});
		}
	}

	private void loadView() {
		if (mFileList != null) {
			removeAllViews();
			int size = mFileList.size();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Example: (1080 - 8) / 3 = 357 pixels for each square tile.
			int width = (VelremexConfig.SCREEN_WIDTH - PADDING) / ROW_COLUMN;
			int height = width;
			LinearLayout item1 = null;
			LinearLayout item2 = null;
			LinearLayout item3 = null;
			for (int i = 0; i < size; i++) {
				final ImageFileDirectory file = mFileList.get(i);
				List<ImageFile> images = file.getFiles();
				LinearLayout item = null;
				int column = i % ROW_COLUMN;
				// Each row is built with all three tiles at once. They start invisible, so unused
				// tiles in the last row keep their space but show nothing.
				if (column == 0) {
					LinearLayout row = new LinearLayout(mContext);
					row.setOrientation(LinearLayout.HORIZONTAL);
					item1 = (LinearLayout) inflater.inflate(R.layout.item_image_dir_layout, null);
					LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					p1.weight = 1;
					item1.setVisibility(View.INVISIBLE);
					row.addView(item1, p1);

					item2 = (LinearLayout) inflater.inflate(R.layout.item_image_dir_layout, null);
					LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					p2.weight = 1;
					item2.setVisibility(View.INVISIBLE);
					row.addView(item2, p2);

					item3 = (LinearLayout) inflater.inflate(R.layout.item_image_dir_layout, null);
					LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					p3.weight = 1;
					item3.setVisibility(View.INVISIBLE);
					row.addView(item3, p3);
					addView(row);
				}

				if (column == 0) {
					item = item1;
				} else if (column == 1) {
					item = item2;
				} else if (column == 2) {
					item = item3;
				}

				item.setVisibility(View.VISIBLE);
				RelativeLayout rel = (RelativeLayout) item.findViewById(R.id.item_dir_layout);
				ViewGroup.LayoutParams p = rel.getLayoutParams();
				p.width = width;
				p.height = height;

				TextView dir = (TextView) item.findViewById(R.id.item_dir_name);
				RecyclingImageView img = (RecyclingImageView) item.findViewById(R.id.item_dir_image);
				dir.setText(file.getFileDirName());

				// Folders with no files keep whatever image the tile layout gives them.
				if (file.getFileDirName().equals(CameraItem)) {
					img.setImageResource(R.drawable.ic_camera);
				} else if (images != null && !images.isEmpty()) {
					mDownloader.downloadBitmap(images.get(0).getFilePath(), img, ImageOption.defOption);
				}

				// Each tile's listener holds its own directory through the final local variable.
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClick(file);
						}
					}
				});
			}
		}
	}

	public interface FileDirOnClick {
		void onClick(ImageFileDirectory dir);
	}

}
