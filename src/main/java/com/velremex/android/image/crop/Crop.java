package com.velremex.android.image.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the device's image cropper ("com.android.camera.action.CROP") to crop a picture into an
 * output file; the answer comes to onActivityResult under REQUEST_CROP.
 */
public final class Crop {

	/** Request code of the crop; differs from ImageProxy's 1 to 4 and the selectors' 99 and 100. */
	public static final int REQUEST_CROP = 101;

	private final Intent mIntent;

	public Crop(Uri source) {
		mIntent = new Intent("com.android.camera.action.CROP");
		mIntent.setDataAndType(source, "image/*");
		mIntent.putExtra("crop", "true");
		mIntent.putExtra("noFaceDetection", true);
	}

	/**
	 * The file the cropped picture is written to.
	 */
	public Crop output(Uri output) {
		mIntent.putExtra("output", output);
		return this;
	}

	/**
	 * Keeps the crop square.
	 */
	public Crop asSquare() {
		mIntent.putExtra("aspectX", 1);
		mIntent.putExtra("aspectY", 1);
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(mIntent, REQUEST_CROP);
	}
}
