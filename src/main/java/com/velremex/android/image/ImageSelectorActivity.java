/*
 * Base for the image selector screens. It defines the intent extra keys and request codes they
 * share, and it feeds images chosen in a file-selection screen into an attached ImageChoiceLayout.
 */
package com.velremex.android.image;

import android.content.Intent;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.view.ImageChoiceLayout;
import com.velremex.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片从相机、相册、文件方式中插入
 */
public abstract class ImageSelectorActivity extends AppFlowActivity {
	public static final String KEY_SELECT_MODE = "_key_select_mode";// 选择模式

	public static final String KEY_HAS_CAMERA = "_key_has_camera";// 有无相机

	public static final String KEY_CROP_WIDTH = "_key_crop_width";// 截取宽度

	public static final String KEY_CROP_HEIGHT = "_key_crop_height";// 截取高度

	public static final String KEY_SELECT_IMAGE_TOTAL = "_key_select_image_total";// 已经选择图片总数

	public static final String KEY_SELECT_VALUE = "_key_select_value";// 图片选择的返回值

	public static final String KEY_SELECT_FILE_MAX = "_key_file_max_count";// 最大文件数
	
	public static final String KEY_SELECT_FILE_DIR = "_key_file_dir";// 文件目录

	public static final int REQUEST_CODE_DIR_ITEM = 100;// 目录调用文件页面

	public static final int REQUEST_CODE_SELECT_FILE = 99;// 图片预览界面
	
	private ImageChoiceLayout imageChoiceView;

	/**
	 * Subclasses attach the layout here; until they do, results are dropped and getChoiceImages
	 * returns null.
	 */
	protected void loadImageChoiceView(ImageChoiceLayout view) {
		imageChoiceView = view;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for REQUEST_CODE_SELECT_FILE is handled; the chosen paths arrive under
		// KEY_SELECT_VALUE and are inserted into the layout.
		if (requestCode == REQUEST_CODE_SELECT_FILE && resultCode == RESULT_OK) {
			ArrayList<String> list = data
					.getStringArrayListExtra(KEY_SELECT_VALUE);
			if (imageChoiceView != null) {
				imageChoiceView.insertImage(list);
			}
		}
	}
	
	protected List<ImageBean> getChoiceImages() {
		if (imageChoiceView != null) {
			return imageChoiceView.getChoiceImages();
		} 
		return null;
	}
}
