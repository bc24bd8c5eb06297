/*
 * Builds image server URLs from a host, port and name that start from VelremexConfig and can be
 * replaced at runtime. It also reshapes downloaded bitmaps with square crops, scaling, and rounded
 * corners drawn through a SRC_IN mask. ImageOption instances are created on first request and then
 * shared, and their IDownloaderCallback handlers run the crop-and-round helpers on each downloaded
 * bitmap. The crop and round helpers recycle their input once a new bitmap exists, so callers must
 * use only the returned bitmap. The camera and crop helpers launch system intents, using the
 * RESULT_CODE constants as request codes.
 */
package com.velremex.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.velremex.config.VelremexConfig;

import org.zw.android.framework.cache.IDownloaderCallback;
import org.zw.android.framework.cache.ImageOption;
import org.zw.android.framework.util.StringUtils;

public final class ImageUtils {

	public static final String UTF_8 = "UTF-8";

	// 将头像统一在这里设置

	private static String ImageHost = VelremexConfig.VELREMEX_IMAGE_HOST;

	private static int ImagePort = VelremexConfig.VELREMEX_IMAGE_PORT;

	private static String ImageName = VelremexConfig.VELREMEX_IMAGE_NAME;

	private ImageUtils() {

	}

	/**
	 * Each argument replaces the current value only when it is usable: a non-empty host or name,
	 * or a port above zero; otherwise the old value stays.
	 */
	public static void updateImageHost(String newHost, int newPort, String newName) {
		if (!StringUtils.isEmpty(newHost)) {
			ImageHost = newHost;
		}
		if (newPort > 0) {
			ImagePort = newPort;
		}
		if (!StringUtils.isEmpty(newName)) {
			ImageName = newName;
		}
	}

	public static void recycleBitmap(Bitmap des) {
		// Skips null or already recycled bitmaps and prints any exception instead of throwing it.
		try {
			if (des != null && !des.isRecycled()) {
				des.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap createRectBitmap(Bitmap src, int IconWidth) {
		int ow = src.getWidth();
		int oh = src.getHeight();
		// The crop is a top-left square whose side is the shorter edge, so both 300x200 and
		// 200x300 give 200x200.
		int nw = ow;
		int nh = ow;
		if (ow > oh) {
			nw = oh;
			nh = oh;
		}
		Bitmap newSrc = Bitmap.createBitmap(src, 0, 0, nw, nh);
		// The source is recycled only when a different bitmap came back, since Bitmap.createBitmap
		// may return src itself for a full-size crop.
		if (newSrc != null && newSrc != src) {
			recycleBitmap(src);
		}
		Bitmap des = Bitmap.createScaledBitmap(newSrc, IconWidth, IconWidth, true);
		if (des != null && des != newSrc) {
			recycleBitmap(newSrc);
		}
		return des;
	}

	/**
	 * Keys of zero or below give null; otherwise the path is the configured name, then image, then
	 * the key, with width and height query values taken from the screen size.
	 */
	public static final String getURLByIconKey(int iconKey) {
		if (iconKey <= 0) {
			return null;
		}
		StringBuilder url = new StringBuilder("http://");

		url.append(ImageHost).append(":");
		url.append(ImagePort).append("/");

		url.append(ImageName);
		url.append("/image/");
		url.append(iconKey);
		url.append("?");
		url.append("&width=" + VelremexConfig.SCREEN_WIDTH);
		url.append("&height=" + VelremexConfig.SCREEN_HEIGHT);
		return url.toString();
	}

	/**
	 * Icon sizes: 72 dp here, and a quarter, a third or half of the screen width in the helpers
	 * below.
	 */
	public static final int getIconWidth() {
		return PixelUtil.dp2px(72);
	}

	public static int getSmallWidth() {
		return VelremexConfig.SCREEN_WIDTH / 4;
	}

	public static final int getChatImageWidth() {
		return VelremexConfig.SCREEN_WIDTH / 3;
	}

	public static final int getMediumIconWidth() {
		return VelremexConfig.SCREEN_WIDTH / 2;
	}

	public static final String getURLBy72IconKey(int key) {
		return getURLBySizeIconKey(key, PixelUtil.dp2px(72), PixelUtil.dp2px(72));
	}

	/**
	 * Same layout as the int getURLByIconKey but with width and height given by the caller; zero
	 * or negative keys give null.
	 */
	public static final String getURLBySizeIconKey(int key, int w, int h) {
		if (key <= 0) {
			return null;
		}
		StringBuilder url = new StringBuilder("http://");
		url.append(ImageHost).append(":");
		url.append(ImagePort).append("/");
		url.append(ImageName);
		url.append("/image/");
		url.append(key);
		url.append("?");
		url.append("&width=" + w);
		url.append("&height=" + h);
		return url.toString();
	}

	/**
	 * This form puts the key directly after the name, with no image segment and no size query; a
	 * null or empty key gives null.
	 */
	public static final String getURLByIconKey(String key) {
		if (key == null || key.equals("")) {
			return null;
		}
		StringBuilder url = new StringBuilder("http://");
		url.append(ImageHost).append(":").append(ImagePort).append("/");
		url.append(ImageName);
		url.append("/");
		url.append(key);
		return url.toString();
	}

	/**
	 * With positive newW and newH, crops the top-left square of the shorter edge and scales it to
	 * newW by newH; otherwise it keeps src at its own size. Either way the result is redrawn into
	 * a new ARGB bitmap with corners of radius r, or null if drawing fails.
	 */
	public static final Bitmap createBitmap(Bitmap src, int newW, int newH, int r) {

		int oldW = src.getWidth();
		int oldH = src.getHeight();

		Bitmap des = null;

		if (newW > 0 && newH > 0) {// 必要时 裁减和缩放
			int w = oldW;
			int h = oldH;
			if (oldW > oldH) {
				w = oldH;
			} else {
				h = oldW;
			}

			Bitmap rb = Bitmap.createBitmap(src, 0, 0, w, h);

			// The scale factors map the square onto the target, so a 200x200 square going to
			// 100x50 gives 0.5 by 0.25.
			float scaleWidth = ((float) newW) / rb.getWidth();
			float scaleHeight = ((float) newH) / rb.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// The scaled bitmap is built straight from src with the matrix, so rb serves only to
			// measure the square.
			des = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);

			// After this recycling the caller must not use src again.
			if (des != src) {
				src.recycle();
				rb.recycle();
			}
		} else {
			newW = oldW;
			newH = oldH;
			des = src;
		}

		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(0xff424242);
			// The opaque rounded rectangle acts as a mask: SRC_IN keeps the bitmap's pixels only
			// where that shape was drawn, which leaves the corners transparent.
			canvas.drawRoundRect(rectF, r, r, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(des, 0, 0, paint);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	public static final Bitmap getShadowBitmap(Bitmap bitmap) {
		// Builds an outer blur halo from the bitmap's alpha, then draws the bitmap onto a mutable
		// copy so that it sits inside the halo.
		BlurMaskFilter shadowMaskFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.OUTER);
		Paint shadowMaskPaint = new Paint();
		shadowMaskPaint.setAlpha(50);
		shadowMaskPaint.setColor(838383);
		shadowMaskPaint.setMaskFilter(shadowMaskFilter);
		int[] offsetXY = new int[2];
		Bitmap shadowBitmap = bitmap.extractAlpha(shadowMaskPaint, offsetXY);

		Bitmap shadowCopy = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(shadowCopy);
		// extractAlpha reports where the halo starts relative to the original, and drawing at the
		// negated offset lines the original up inside it.
		c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);
		return shadowCopy;
	}

	/**
	 * These are request codes passed to startActivityForResult, to be matched in onActivityResult.
	 */
	public static final int RESULT_CODE_TAKE_PICTURE = 1;

	public static final int RESULT_CODE_SELECT_IMAGE = 2;

	public static final int RESULT_CODE_CROP_IMAGE = 3;

	public static final int RESULT_CODE_PREVIEW_IMAGE = 4;

	/**
	 * Shared download handler that keeps the image size and only rounds the corners, at a radius
	 * of 12 px.
	 */
	public static final IDownloaderCallback callback = new IDownloaderCallback() {

		@Override
		public Bitmap handleBitmap(String url, Bitmap src, boolean hd) {
			return createBitmap(src, -1, -1, 12);
		}

		@Override
		public void downloadFinish(String url, Bitmap bitmap) {
		}
	};

	public static final void takePicture(Activity activity, Uri origUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to origUri instead of returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
		activity.startActivityForResult(intent, RESULT_CODE_TAKE_PICTURE);

	}

	/**
	 * Requests a crop of the given output size written to newUri; the result arrives under
	 * RESULT_CODE_CROP_IMAGE.
	 */
	public static final void PictureCrop(Uri oldUri, Uri newUri, Activity activity, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oldUri, "image/*");
		intent.putExtra("output", newUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		// The requested aspect ratio matches the output size, width x height.
		intent.putExtra("aspectY", height);

		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("noFaceDetection", true); // no face detection
		activity.startActivityForResult(intent, RESULT_CODE_CROP_IMAGE);

	}

	/**
	 * Requests a fixed square crop of 116 by 116 pixels.
	 */
	public static final void PictureCropGravatar(Uri oldUri, Uri newUri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oldUri, "image/*");
		intent.putExtra("output", newUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 116);
		intent.putExtra("outputY", 116);
		activity.startActivityForResult(intent, RESULT_CODE_CROP_IMAGE);

	}

	public static final void previewBitmap(Activity context, String url) {
	}

	private static ImageOption HomeBigIcon;

	/**
	 * Built once on the first call and shared afterwards; the width spans the screen minus 26 dp,
	 * the height is 180 dp, and f is their aspect ratio.
	 */
	public static ImageOption getHomeBigIconOption() {
		if (HomeBigIcon == null) {
			HomeBigIcon = new ImageOption();
			final int w = VelremexConfig.SCREEN_WIDTH - PixelUtil.dp2px(26);
			final int h = PixelUtil.dp2px(180);
			final float f = ((float) w) / h;
			final int r = PixelUtil.dp2px(4);

			HomeBigIcon.setWidth(w);
			HomeBigIcon.setHeight(h);
			HomeBigIcon.setCallback(new IDownloaderCallback() {

				@Override
				public void downloadFinish(String url, Bitmap bitmap) {
				}

				@Override
				public Bitmap handleBitmap(String url, Bitmap src, boolean hd) {
					// 缩放
					float df = ((float) src.getWidth()) / src.getHeight();

					int desW, desH;
					// Crops the largest top-left region with the target aspect. With f 2 and an
					// 800x600 source (ratio about 1.33), the width stays 800 and the height
					// becomes 400; with a 600x200 source (ratio 3), the height stays 200 and the
					// width becomes 400.
					if (f > df) {
						desW = src.getWidth();
						desH = (int) (desW / f);

					} else {
						desH = src.getHeight();
						desW = (int) (desH * f);
					}

					try {
						Bitmap temp = Bitmap.createBitmap(src, 0, 0, desW, desH);
						if (temp != src) {
							recycleBitmap(src);
						}

						Bitmap out = Bitmap.createScaledBitmap(temp, w, h, true);

						if (out != temp) {
							recycleBitmap(temp);
						}

						src = roundBitmap(out, r);

					} catch (Exception e) {
						e.printStackTrace();
					}

					return src;
				}
			});
		}

		return HomeBigIcon;
	}

	/**
	 * Draws src through the same rounded-rectangle mask into a new bitmap of equal size, then
	 * recycles src.
	 */
	public static Bitmap roundBitmap(Bitmap src, int r) {
		Bitmap roundedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, roundedBitmap.getWidth(), roundedBitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);

		if (src != roundedBitmap) {
			recycleBitmap(src);
		}

		return roundedBitmap;
	}

	private static ImageOption BigIconOption;

	/**
	 * Lazily built 64 dp option whose callback crops, scales and rounds at radius 12; all callers
	 * share it.
	 */
	public static ImageOption getBigIconOption() {
		if (BigIconOption == null) {
			BigIconOption = new ImageOption();
			BigIconOption.setWidth(PixelUtil.dp2px(64));
			BigIconOption.setHeight(PixelUtil.dp2px(64));
			BigIconOption.setCallback(new IconCallback(PixelUtil.dp2px(64), PixelUtil.dp2px(64), 12));
		}
		return BigIconOption;
	}

	private static ImageOption SmallIconOption;

	/**
	 * Same pattern at 24 dp with radius 8.
	 */
	public static ImageOption getSmallIconOption() {

		if (SmallIconOption == null) {
			SmallIconOption = new ImageOption();
			SmallIconOption.setWidth(PixelUtil.dp2px(24));
			SmallIconOption.setHeight(PixelUtil.dp2px(24));
			SmallIconOption.setCallback(new IconCallback(PixelUtil.dp2px(24), PixelUtil.dp2px(24), 8));
		}
		return SmallIconOption;
	}

	/**
	 * Download handler that passes each bitmap through createBitmap with a fixed target size and
	 * corner radius.
	 */
	public static class IconCallback extends IDownloaderCallback {

		private int width;
		private int height;
		private int radius;

		public IconCallback(int w, int h, int r) {
			width = w;
			height = h;
			radius = r;
		}

		@Override
		public Bitmap handleBitmap(String url, Bitmap src, boolean hd) {
			return createBitmap(src, width, height, radius);
		}

		@Override
		public void downloadFinish(String url, Bitmap src) {
		}
	}

	public static String formatImageUrl(String url) {
		if (!StringUtils.isEmpty(url)) {
			url = url.replaceAll("https://", "http://");
		}
		return url;
	}

}
