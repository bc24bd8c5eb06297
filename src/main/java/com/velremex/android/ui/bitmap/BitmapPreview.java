package com.velremex.android.ui.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the preview screens: shows the bitmap last loaded, which getBitmap hands back
 * (the operate screen rotates and saves it).
 */
public class BitmapPreview extends ImageView {

	private Bitmap mBitmap;

	public BitmapPreview(Context context) {
		this(context, null);
	}

	public BitmapPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void loadBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
