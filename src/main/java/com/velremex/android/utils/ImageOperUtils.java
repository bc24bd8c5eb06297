/*
 * Encodes an image file as JPEG bytes under a size cap. zoomHD decodes the file with
 * BitmapUtils.createBitmap, compress re-encodes at falling quality until the output fits the limit
 * for the chosen mode, and the bitmap is recycled afterwards. zoomMiniature returns an empty
 * array.
 */
package com.velremex.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.zw.android.framework.cache.BitmapUtils;

public class ImageOperUtils {

	/**
	 * 缩略图生成（当前直接返回空数组）
	 * @param file
	 * @return 空数组
	 */
	public static byte[] zoomMiniature(final File file) {
		return new byte[0];
	}
	/**
	 * 高清图生成
	 * @param file
	 * @return 压缩后的图片数据，失败时为null
	 */
	public static byte[] zoomHD(final File file) {
		return zoomImage(file, false);
	}
	
	/**
	 * The 176 by 165 bounds apply to the thumbnail mode (ismin true) in getTimes.
	 */
	private static final int MAX_WIDTH = 176;
	
	private static final int MAX_HEIGHT = 165;
	
	private static final int MAX_HD_WIDTH = 640;
	
	private static final int MAX_HD_HEIGHT = 960;
	
	public static final int MAX_HD_SIZE = 524288;//512k
	
	/**
	 * 图片质量控制在KB允许方位内 8kb
	 */
	private static final int MAX_SIZE = 8192;
	
	/**
	 * An image at 1280 by 800 in HD mode gives 1280/640+1 = 3, and exactly 640 wide gives 2
	 * because the check is strict; anything below both bounds gives 1.
	 */
	public static int getTimes(int width,int height, boolean ismin) {
		int MAXWIDTH=ismin?MAX_WIDTH:MAX_HD_WIDTH;
		int MAXHEIGHT=ismin?MAX_HEIGHT:MAX_HD_HEIGHT;
		if (width < MAXWIDTH && height < MAXHEIGHT) {
			return 1;
		}
		if(width>height){
			return width / MAXWIDTH+1;
		}else{
			return height / MAXHEIGHT +1;
		}
	}

	/**
	 * 图片压缩
	 * 
	 * @param bm
	 * @return byte[]
	 */
	public static byte[] compress(final Bitmap bm,final boolean ismin) {
		int max_size = ismin?MAX_SIZE:MAX_HD_SIZE;
		byte[] data = null;
		int quality = 100;
		int count = 10;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// count is decremented before each retry, allowing ten re-encodes at quality 90 down to 0.
		// If the output is still too large, count reaches -1 and null is returned.
		while ((baos.toByteArray().length > max_size) && (--count > -1)) {
				quality = quality - 10;
				baos.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
		if (count < 0) {
			data = null;
		} else {
			data = baos.toByteArray();
		}
		return data;
	}
	
	private static  byte[] zoomImage(final File file, final boolean ismin) {
		byte[] result = null;
		Bitmap bitmap = null;
			String filepath = file.getAbsolutePath();
			try {
				// A null bitmap makes compress throw, which is caught here and leaves result null.
				bitmap = BitmapUtils.createBitmap(filepath, 0, 0);
				result = compress(bitmap, ismin);
				if (result == null) {
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Recycling happens after compress has copied the pixels into bytes, so the
				// returned data stays valid.
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		return result;
	}

}
