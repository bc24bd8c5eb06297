package org.zw.android.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具.
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Decodes the image file at path, subsampled by powers of two until it fits within
	 * maxWidth x maxHeight (0 or less: full size). Null if the file is no image.
	 */
	public static Bitmap createBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
