/*
 * Directory list screen of the image selector. Tapping the camera entry shoots a photo into an app
 * image file, and tapping a folder opens ImageSelectorFileActivity with the mode, limits and crop
 * size passed on. The path list that comes back, or the new photo, or in mode 4 its square crop,
 * is returned under KEY_SELECT_VALUE with RESULT_OK, and the screen then closes.
 */
package com.velremex.android.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.image.crop.Crop;
import com.velremex.android.ui.R;
import com.velremex.android.view.ImageFileDirLayout;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.io.File;
import java.util.ArrayList;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;
import org.zw.android.framework.scaner.ImageFileDirectory;

/**
 * 图片目录选择
 */
@InjectLayout(layout = R.layout.ac_image_dir_selector_layout)
public final class ImageSelectorDirActivity extends ImageSelectorActivity {
	@InjectView(id = R.id.image_file_dir_layout)
	private ImageFileDirLayout fileDirLayout;

	private String cameraImageName;
	private File cameraImagePath;
	private Uri cameraImageUri;
	
	private int mode;
	
	private File cutPictureFile;
	private Uri cutUri;
	private int width;
	private int height; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InjectCore.injectUIProperty(this);
		enableLeftButton();
		disableRightButton();
		setTitleText("选择图片");

		// This name is computed once per creation, so every camera tap on this screen reuses the
		// same file name.
		cameraImageName = StringUtils.getTimeName();
		mode = findInteger(KEY_SELECT_MODE);
		final int imageTotal = findInteger(KEY_SELECT_IMAGE_TOTAL);
		final int count = findInteger(KEY_SELECT_FILE_MAX);
		final boolean hasCamera = findBoolean(KEY_HAS_CAMERA);
		
		width = findInteger(KEY_CROP_WIDTH);
		height = findInteger(KEY_CROP_HEIGHT);

		mDownloader.onCancelTask();
		
		fileDirLayout.setDirListener(new ImageFileDirLayout.FileDirOnClick() {

			@Override
			public void onClick(ImageFileDirectory dir) {
				if (dir.getFileDirName().equals("照相机")) {
					cameraImagePath = VelremexUtils.getImgFilePath(
							ImageSelectorDirActivity.this, cameraImageName);
					cameraImageUri = Uri.fromFile(cameraImagePath);
					ImageUtils.takePicture(ImageSelectorDirActivity.this,
							cameraImageUri);
				} else {
					Intent intent = new Intent();
					// The chosen directory travels as an extra, together with the crop size and
					// mode read in onCreate.
					intent.putExtra(KEY_SELECT_FILE_DIR, dir);
					intent.putExtra(KEY_CROP_WIDTH, width);
					intent.putExtra(KEY_CROP_HEIGHT, height);
					intent.putExtra(KEY_SELECT_MODE, mode);
					// single selection mode allows only one file
					intent.putExtra(KEY_SELECT_FILE_MAX, mode == 0 ? 1 : count);
					intent.putExtra(KEY_SELECT_IMAGE_TOTAL, imageTotal);
					intent.setClass(ImageSelectorDirActivity.this,
							ImageSelectorFileActivity.class);
					// The result comes back to onActivityResult under REQUEST_CODE_DIR_ITEM.
					startActivityWithAnim(intent, REQUEST_CODE_DIR_ITEM);
				}
			}
		}, hasCamera);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class also handles REQUEST_CODE_SELECT_FILE, which none of the branches below
		// checks for.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DIR_ITEM) {
			if (resultCode == RESULT_OK) {
				// Passes the file screen's path list straight through to this screen's caller.
				ArrayList<String> list = data
						.getStringArrayListExtra(KEY_SELECT_VALUE);
				Intent intent = new Intent();
				intent.putStringArrayListExtra(KEY_SELECT_VALUE, list);
				setResult(RESULT_OK, intent);
				finishWithAnim();
			}
		} else if(requestCode == ImageProxy.RESULT_CODE_TAKE_PICTURE){
			if(resultCode == RESULT_OK){
				// If the camera reports OK but the path was never set or the file is missing, a
				// toast asks for a new photo.
				if(cameraImagePath != null && cameraImagePath.exists()){
					// mode 4 crops the photo to a square before returning it
					if(mode == 4) {
						// A separate timestamped name keeps the crop from overwriting the original
						// photo.
						String name = "cut-" + StringUtils.getTimeName();
						cutPictureFile = VelremexUtils.getImgFilePath(this, name);
						cutUri = Uri.fromFile(cutPictureFile);
						// The crop result returns with Crop.REQUEST_CROP and is handled by the
						// branch below.
						new Crop(Uri.fromFile(cameraImagePath)).output(cutUri).asSquare().start(this);
					} else {
						ArrayList<String> list = new ArrayList<String>();
						list.add(cameraImagePath.getAbsolutePath());
						Intent intent = new Intent();
						intent.putStringArrayListExtra(KEY_SELECT_VALUE, list);
						setResult(RESULT_OK, intent);
						finishWithAnim();
					}
				} else {
					showShortToast("请重新拍照");
				}
			}
		} else if(requestCode == ImageProxy.RESULT_CODE_CROP_IMAGE || requestCode == Crop.REQUEST_CROP) {
			if(resultCode ==  RESULT_OK) {
				if(cutPictureFile != null && cutPictureFile.exists()) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(cutPictureFile.getAbsolutePath());
					Intent intent = new Intent();
					intent.putStringArrayListExtra(KEY_SELECT_VALUE, list);
					setResult(RESULT_OK, intent);
					finishWithAnim();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the shared downloader and the directory layout each time the screen returns to
		// the foreground.
		mDownloader.onResume();
		fileDirLayout.onResume();
	}
}
