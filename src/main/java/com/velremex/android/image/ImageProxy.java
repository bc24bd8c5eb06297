/*
 * Static entry points that launch the system camera, the image selector screens and the big-image
 * preview; each does nothing when its arguments fail the checks. The RESULT_CODE_ constants are
 * the request codes handed to startActivityForResult or to the launch helper, and callers compare
 * against them in onActivityResult.
 */
package com.velremex.android.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velremex.android.AppActivityManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片业务线程
 * <p>
 * 提供拍照、图库选择相册等业务线程功能
 */
public final class ImageProxy {
	public static final int RESULT_CODE_TAKE_PICTURE = 1;// 调用系统相机返回码
	public static final int RESULT_CODE_SELECT_IMAGE = 2;// 调用图库选择图片返回码
	public static final int RESULT_CODE_CROP_IMAGE = 3;// 切图回调code
	public static final int RESULT_CODE_PREVIEW_IMAGE = 4;// 查看大图回调code

	private ImageProxy() {

	}

	/**
	 * 系统相机拍摄
	 * 
	 * @param activity
	 *            {@link Activity}
	 * @param path
	 *            照片输出路径
	 */
	public static void takePicture(Activity activity, String path) {
		if (activity != null && path != null) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo to this file URI instead of returning a thumbnail.
			Uri uri = Uri.fromFile(new File(path));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(intent, RESULT_CODE_TAKE_PICTURE);
		}
	}

	/**
	 * 调用图片选择器
	 * 
	 * @param activity
	 *            {@link Activity}
	 * @param mode
	 *            选择模式（0~4）
	 * @param showPicturePreview
	 *            是否显示选择图片的预览页面
	 * @param selectMax
	 *            最大可选图片数
	 * @param hasCamera
	 *            第一项加入Camera
	 */
	public static void choiceImage(Activity activity, int mode,
			boolean showPicturePreview, int selectMax, boolean hasCamera) {
		// Only modes 0 to 4 open a selector; any other mode is ignored.
		if (activity != null && mode >= 0 && mode <= 4) {
			AppActivityManager.clearAllStack();
			Intent intent = new Intent();
			intent.putExtra(ImageSelectorActivity.KEY_SELECT_MODE, mode);
			intent.putExtra(ImageSelectorActivity.KEY_SELECT_FILE_MAX,
					selectMax);
			// With preview on, ImageSelectorPreviewActivity opens and hasCamera is not passed;
			// otherwise the directory screen opens and receives the camera flag.
			if (showPicturePreview) {
				intent.setClass(activity, ImageSelectorPreviewActivity.class);
			} else {
				intent.putExtra(ImageSelectorActivity.KEY_HAS_CAMERA, hasCamera);
				intent.setClass(activity, ImageSelectorDirActivity.class);
			}

			AppActivityManager.startActivityWithAnim(activity, intent,
					RESULT_CODE_SELECT_IMAGE);
		}
	}

	/**
	 * 大图预览页面
	 * 
	 * @param activity
	 *            {@link Activity}
	 * @param index
	 *            选中的位置
	 * @param list
	 *            大图列表
	 */
	public static void previewImages(Activity activity, int index,
			ArrayList<String> list) {
		// Requires a non-empty list and 0 <= index < size, so index 3 with 3 items is rejected.
		if (activity != null && index >= 0 && list != null && !list.isEmpty()
				&& index < list.size()) {
			Intent intent = new Intent();
			// These extra names must match the ones ImagePreviewActivity.setupView reads.
			intent.putExtra("index", index);
			intent.putStringArrayListExtra("bigImgKeys", list);
			intent.setClass(activity, ImagePreviewActivity.class);
			AppActivityManager.startActivityWithAnim(activity, intent);
		}
	}
}
