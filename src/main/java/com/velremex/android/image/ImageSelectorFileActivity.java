/*
 * Lets the user pick pictures from one scanned directory and returns their paths to the caller,
 * optionally after cropping. onCreate reads the directory, limits, mode and crop size from the
 * launch data and hands them to the ImageFileLayout grid. In crop mode, a tap on a picture or the
 * confirm button runs cropImage, which records its output file in newFile. onActivityResult then
 * returns that file's path only if the crop produced it. In the other mode the confirm button
 * returns the selected paths directly.
 */
package com.velremex.android.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.image.crop.Crop;
import com.velremex.android.ui.R;
import com.velremex.android.view.ImageFileLayout;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.scaner.ImageFileDirectory;

/**
 * 图片选择页
 * 
 */
@InjectLayout(layout = R.layout.ac_image_file_selector_layout)
public final class ImageSelectorFileActivity extends ImageSelectorActivity {

	/**
	 * Grid of the directory's pictures; it owns the selection that the confirm button reads back
	 * through getSelectList.
	 */
	@InjectView(id = R.id.image_file_dir_layout)
	private ImageFileLayout filesLayout;

	/**
	 * Selection mode from the launch data; the value 4 switches both the grid and the confirm
	 * button to cropping a single picture.
	 */
	private int mode;
	private int width;
	private int height;

	/**
	 * Destination of the latest crop, set by cropImage and checked in onActivityResult; each new
	 * crop replaces it, so only the most recent crop's file can be returned.
	 */
	private File newFile;
	private Uri newUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// filesLayout is read below, so the view injection has to run first.
		InjectCore.injectUIProperty(this);

		// The directory and counts come from the launch extras; max and imageTotal are passed
		// unchanged to the grid.
		ImageFileDirectory dir = (ImageFileDirectory) findObject("_key_file_dir");
		int max = findInteger("_key_file_max_count");
		int imageTotal = findInteger("_key_select_image_total");
		mode = findInteger("_key_select_mode");
		width = findInteger("_key_crop_width");
		height = findInteger("_key_crop_height");

		enableLeftButton();
		enableRightButtonText("确定");
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);
		setTitleText("选择图片");

		mDownloader.onCancelTask();

		// In crop mode a picked picture is cropped at once. In multiple mode the picks stay in the
		// grid until the confirm button collects them.
		ImageFileLayout.OnFileSelected listener = new ImageFileLayout.OnFileSelected() {

			@Override
			public void onCropMode(String filePath) {
				cropImage(filePath);
			}

			@Override
			public void onOtherMode(List<String> list) {
			}
		};

		// mode 4 is the crop mode
		filesLayout.setFileDir(dir, max, imageTotal, (mode == 4) ? ImageFileLayout.SelectMode.Crop : ImageFileLayout.SelectMode.Multiple, listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.head_top_bar_right:
			// An empty selection does nothing and the page stays open. In crop mode only the first
			// selected path is cropped; otherwise every path goes back under _key_select_value
			// with RESULT_OK.
			ArrayList<String> list = filesLayout.getSelectList();
			if (!list.isEmpty()) {
				if (mode == 4) {
					cropImage(list.get(0));
				} else {
					if (!list.isEmpty()) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("_key_select_value", list);
						setResult(RESULT_OK, intent);
						finishWithAnim();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Creates a fresh output file named cut- plus a time-based name, keeps it in newFile and
	 * launches the square crop screen with this activity as the result target. A null path returns
	 * without launching and leaves newFile as it was.
	 */
	private void cropImage(String filePath) {
		if (filePath == null)
			return;
		String fileName = "cut-" + StringUtils.getTimeName();
		newFile = VelremexUtils.getImgFilePath(ImageSelectorFileActivity.this, fileName);
		newUri = Uri.fromFile(newFile);
		Uri uri = Uri.fromFile(new File(filePath));
		new Crop(uri).output(newUri).asSquare().start(ImageSelectorFileActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the downloader and the grid are resumed whenever the page comes back to the front,
		// including after the crop screen closes without a usable result.
		mDownloader.onResume();
		filesLayout.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes RESULT_CODE_CROP_IMAGE and 6709 are handled the same way. The result is set
		// only if the crop output file exists; otherwise nothing is returned and the page stays
		// open.
		if (requestCode == ImageProxy.RESULT_CODE_CROP_IMAGE) {
			if (resultCode == RESULT_OK) {
				if (newFile != null && newFile.exists()) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(newFile.getAbsolutePath());
					Intent intent = new Intent();
					intent.putStringArrayListExtra("_key_select_value", list);
					setResult(RESULT_OK, intent);
					finishWithAnim();
				}
			}
		} else if (requestCode == 6709) {
			if (resultCode == RESULT_OK) {
				if (newFile != null && newFile.exists()) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(newFile.getAbsolutePath());
					Intent intent = new Intent();
					intent.putStringArrayListExtra("_key_select_value", list);
					setResult(RESULT_OK, intent);
					finishWithAnim();
				}
			}
		}
	}

}
