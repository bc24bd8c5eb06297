/*
 * Shows an image decoded from the path under ORIGINAL_BITMAP_PATH, lets the user rotate it, and
 * returns a path to the result. onCreate decodes the file through BitmapUtils.createBitmap and
 * hands it to previewView. Each rotate press builds a new bitmap from whatever previewView
 * currently shows, so turns add up. Finish writes the shown bitmap to TEMP_NAME and returns its
 * path under OUTPUT_BITMAP_PATH; onDestroy calls release to recycle the bitmap held in the field.
 */
package com.velremex.android.ui.bitmap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

import org.zw.android.framework.cache.BitmapUtils;
import org.zw.android.framework.cache.ImageItem;

/**
 * 图片操作界面
 * 传入：String {@link BitmapOperateActivity#ORIGINAL_BITMAP_PATH},图片路径
 * 出参：String {@link BitmapOperateActivity#OUTPUT_BITMAP_PATH},处理后图片路径
 * 
 */
public class BitmapOperateActivity extends FlowActivity {

	public static final String ORIGINAL_BITMAP_PATH = "_original_bitmap_path";
	public static final String OUTPUT_BITMAP_PATH = "_output_bitmap_path";
	final static String TAG = "BitmapPreviewActivity";
	final static String TEMP_NAME = "velremex_temp.jpg";
	String path;
	ProgressDialog progressDialog = null;
	TextView loading_hint;
	BitmapPreview previewView;
	TextView bnt_save;
	Bitmap bitmap;
	ImageItem imageItem;
	/**
	 * Reused for every rotation; setRotate resets it each time, so each press adds exactly 90
	 * degrees and four presses bring the image back to its first orientation.
	 */
	private Matrix matrix = new Matrix();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bitmap_operate_layout);
		enableLeftButtonText();
		disableRightButton();
		setTitleText("图片操作");
		loading_hint = (TextView) findViewById(R.id.ioffer_program_preview_download_hint);
		previewView = (BitmapPreview) findViewById(R.id.ioffer_program_preview_image_view);
		path = findString(ORIGINAL_BITMAP_PATH);
		bitmap = BitmapUtils.createBitmap(path, 720, 480);
		previewView.loadBitmap(bitmap);
	}

	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	/**
	 * Clears the fields after recycling; bitmap holds the most recently created image, which after
	 * rotations is the last rotated one.
	 */
	public final void release() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		imageItem = null;
		progressDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnt_rotate: {
			Bitmap res = previewView.getBitmap();
			if (res != null) {
				matrix.setRotate(90);
				// The source is the bitmap previewView currently shows, not the field, so a
				// 200x100 image becomes 100x200 after one press and returns to 200x100 after the
				// next.
				bitmap = Bitmap.createBitmap(res, 0, 0, res.getWidth(),
						res.getHeight(), matrix, true);
				previewView.loadBitmap(bitmap);
			}
		}
			break;
		case R.id.bnt_finish: {
			Bitmap des = previewView.getBitmap();
			String out = VelremexUtils.writeBitmapToFile(this, TEMP_NAME, des);
			Intent intent = new Intent();
			// When writing fails and out is null, the original path is returned instead.
			intent.putExtra(OUTPUT_BITMAP_PATH, out == null ? path : out);
			// Result code 1 is used, not RESULT_OK (which is -1), so the calling screen must
			// compare against 1.
			setResult(1, intent);
			finish();
		}
			break;
		case R.id.head_top_bar_left: {
			finish();
		}
			break;
		}
	}

}
