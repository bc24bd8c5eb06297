package com.velremex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.velremex.android.common.VelremexUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.zw.android.framework.cache.BitmapUtils;

/**
 * v1's file helpers: folders under velremex/, pictures made small for upload and pictures saved
 * to the gallery.
 */
public final class FileUtils {

	/** Largest size of a picture sent to the server, as the app's image cache uses. */
	private static final int UPLOAD_MAX_WIDTH = 720;
	private static final int UPLOAD_MAX_HEIGHT = 1280;

	private FileUtils() {
	}

	/**
	 * The folder dir (e.g. "audio/") of the app's velremex/ folder, made if missing; the path ends
	 * with a separator.
	 */
	public static String createLocalDevicePath(Context context, String dir) {
		return VelremexUtils.createLocalDevicePath(context, "velremex/" + dir);
	}

	/**
	 * A JPEG copy of the picture at path, shrunk to at most 720x1280, in the temporary folder;
	 * null when path holds no picture or the copy cannot be written.
	 */
	public static File createCompressBitmap(Context context, String path) {
		Bitmap bitmap = BitmapUtils.createBitmap(path, UPLOAD_MAX_WIDTH, UPLOAD_MAX_HEIGHT);
		if (bitmap == null) {
			return null;
		}
		String file = VelremexUtils.writeBitmapToFile(context, "upload_" + System.currentTimeMillis() + ".jpg", bitmap);
		bitmap.recycle();
		return file == null ? null : new File(file);
	}

	/**
	 * Saves the picture at path to the device's gallery under name; the gallery's uri of it, or
	 * null when it could not be saved.
	 */
	public static String insertImageToPhotos(Context context, String path, String name, String description)
			throws FileNotFoundException {
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, description);
	}

	/**
	 * The drawable rid drawn into a JPEG file in the temporary folder, for a share's picture; its
	 * path, or null when it cannot be written.
	 */
	public static String createShareLogo(Context context, int rid) {
		Drawable drawable = context.getResources().getDrawable(rid);
		// Shape drawables may have no size of their own.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFFFFFFF);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		String file = VelremexUtils.writeBitmapToFile(context, "share_logo.jpg", bitmap);
		bitmap.recycle();
		return file;
	}

	/**
	 * A JPEG copy of the picture at path (e.g. a cached image) for a share, shrunk like an upload;
	 * null when path holds no picture or the copy cannot be written.
	 */
	public static String createShareImage(Context context, String path) {
		File file = createCompressBitmap(context, path);
		return file == null ? null : file.getAbsolutePath();
	}
}
