/*
 * Builds download URLs for images on a configurable image server, draws rounded-corner and
 * shadowed copies of bitmaps, and launches the camera, gallery, crop and preview screens. The
 * server host, port and path segment are static fields that start from VelremexConfig and can be
 * replaced through updateImageHost, which affects every URL built after the change. The four
 * RESULT_CODE constants are passed as request codes to startActivityForResult, so the calling
 * Activity matches them in onActivityResult.
 */
package com.velremex.android.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.ui.bitmap.BitmapOperateActivity;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Title： 图片管理<br>
 * @Description： 1、生成图片URL 2、图片选择、拍摄、 3、圆角，阴影生成
 */
public final class ImageManager {

	// 定义拍照后返回CODE
	/**
	 * 拍照返回，标识
	 */
	public static final int RESULT_CODE_TAKE_PICTURE = 1;
	/**
	 * 图片选择后标识
	 */
	public static final int RESULT_CODE_SELECT_IMAGE = 2;
	/**
	 * 图片裁剪后标识
	 */
	public static final int RESULT_CODE_CROP_IMAGE = 3;
	/**
	 * 图片预览后标识
	 */
	public static final int RESULT_CODE_PREVIEW_IMAGE = 4;

	/**
	 * 字符编码
	 */
	public static final String UTF_8 = "UTF-8";

	/**
	 * 图片服务器<br>
	 * 默认为{@link VelremexConfig#VELREMEX_IMAGE_HOST}
	 * 
	 * @see {@link #updateImageHost(String, int, String)}<br>
	 */
	private static String ImageHost = VelremexConfig.VELREMEX_IMAGE_HOST;
	/**
	 * 图片服务器端口<br>
	 * 默认为{@link VelremexConfig#VELREMEX_IMAGE_PORT} <br>
	 * 
	 * @see {@link #updateImageHost(String, int, String)}<br>
	 */
	private static int ImagePort = VelremexConfig.VELREMEX_IMAGE_PORT;
	/**
	 * 图片服务器域<br>
	 * 默认为{@link VelremexConfig#VELREMEX_IMAGE_NAME}<br>
	 * 
	 * @see {@link #updateImageHost(String, int, String)}<br>
	 */
	private static String ImageName = VelremexConfig.VELREMEX_IMAGE_NAME;

	/**
	 * 下载文件信息<br>
	 * <p>
	 * 请求参数名称：key <br>
	 * <p>
	 * 请求参数样例：key=oijxcaiowjpfoijd....<br>
	 */
	private static final String DOWNLOAD_FILE = "/file/get";

	/**
	 * 禁止该类外部初始化
	 */
	private ImageManager() {
	}

	/**
	 * 换新的服务器
	 * 
	 * @param host
	 *            如果不为空，则将ImageHost换成新值<br>
	 * @param port
	 *            如果大于0，则将ImagePort换成新值<br>
	 * @param domain
	 *            如果不为空，则将ImageName换成新值<br>
	 */
	public static void updateImageHost(String host, int port, String domain) {
		// Each argument is applied on its own, so a call with an empty host, port 0 and a new
		// domain changes only the domain.
		if (!StringUtils.isEmpty(host))
			ImageHost = host;
		if (port > 0)
			ImagePort = port;
		if (!StringUtils.isEmpty(domain))
			ImageName = domain;
	}

	/**
	 * 通过{@link #DOWNLOAD_FILE}生成图片URL的所有参数
	 * 
	 * @param key
	 *            {@link #DOWNLOAD_FILE}所需key值
	 * @return 返回图片的URL
	 */
	public static final String getURLByIconKey(String key) {
		// A null or empty key gives null instead of a URL with a blank parameter.
		if (null == key || key.equals(""))
			return null;
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("key", key);
		return makeImageURL(DOWNLOAD_FILE, params);
	}

	/**
	 * 利用图片模块名称生成URL
	 * 
	 * @param module
	 *            模块名称
	 * @param params
	 *            参数
	 * @return 返回模块名称的URL
	 */
	private static String makeImageURL(String module,
			Map<String, Object> params) {
		StringBuilder url = new StringBuilder("http://");
		url.append(ImageHost).append(":");
		url.append(ImagePort).append("/");
		url.append(ImageName);
		url.append(module);
		if (params == null || params.isEmpty()) {
			return url.toString();
		}
		url.append('?');
		StringBuilder parampart = new StringBuilder();
		try {
			// Each non-null value is URL-encoded together with its name and prefixed by '&', so
			// key "a b" becomes "&key=a+b". Null values are skipped entirely.
			for (String name : params.keySet()) {
				Object temp = params.get(name);
				if (temp != null) {
					parampart.append('&');
					parampart.append(URLEncoder.encode(String.valueOf(name),
							UTF_8));
					parampart.append('=');
					parampart.append(URLEncoder.encode(String.valueOf(temp),
							UTF_8));
				}
			}
		} catch (Exception e) {
			// Any encoding failure abandons the whole URL rather than returning a partial one.
			return null;
		}
		url.append(parampart);

		// Drops the '&' that the first parameter placed right after '?', giving "...?key=a+b".
		return url.toString().replace("?&", "?");
	}

	/**
	 * 生成圆角图片
	 * 
	 * @param src
	 *            源图片
	 * @return 从源图片生成圆角图片
	 */
	public static final Bitmap createBitmap(Bitmap src) {
		// Clears a new ARGB bitmap of the same size and paints a rounded rectangle with a 12-pixel
		// radius. It then draws src with SRC_IN, so source pixels survive only where that
		// rectangle was painted, leaving the corners transparent.
		Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, output.getWidth(),
				output.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(-12434878);
		canvas.drawRoundRect(rectF, 12.0F, 12.0F, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0.0F, 0.0F, paint);
		return output;
	}

	/**
	 * 生成阴影
	 * 
	 * @param bitmap
	 *            源图片
	 * @return 源图片添加阴影
	 */
	public static final Bitmap getShadowBitmap(Bitmap bitmap) {
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(1,
				BlurMaskFilter.Blur.OUTER);
		Paint paint = new Paint();
		paint.setAlpha(50);
		paint.setColor(838383);
		paint.setMaskFilter(blurMaskFilter);

		int[] offsetXY = new int[2];
		// extractAlpha returns an alpha-only bitmap enlarged by the outer blur and writes into
		// offsetXY where its top-left corner sits relative to the source.
		Bitmap shadowBitmap = bitmap.extractAlpha(paint, offsetXY);
		// The copy is mutable and ARGB_8888 so that a Canvas can draw the coloured source onto it.
		shadowBitmap = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas c = new Canvas(shadowBitmap);
		// Drawing at the negated offset places the source back over the area it came from, leaving
		// the blurred edge around it.
		c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);

		return shadowBitmap;
	}

	/**
	 * 拍照并储存到origUri路径上
	 * 
	 * @param activity
	 *            拍照的上下文Activity
	 * @param origUri
	 *            存储照片的URI
	 */
	public static final void takePicture(Activity activity, Uri origUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to origUri, where it is expected once
		// RESULT_CODE_TAKE_PICTURE comes back.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
		activity.startActivityForResult(intent, RESULT_CODE_TAKE_PICTURE);
	}

	/**
	 * 选择图片
	 * 
	 * @param activity
	 *            启动选择图片的Activity
	 */
	public static final void selectImg(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, RESULT_CODE_SELECT_IMAGE);
	}

	/**
	 * 图片裁剪
	 * 
	 * @param oldUri
	 *            裁剪图片前的URI
	 * @param newUri
	 *            裁剪之后的URI
	 * @param activity
	 *            图片裁剪的上下文Activity
	 */
	public static final void PictureCrop(Uri oldUri, Uri newUri,
			Activity activity, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oldUri, "image/*");
		intent.putExtra("output", newUri);
		intent.putExtra("crop", "true");
		// Aspect and output use the same numbers. For example, width 300 and height 200 give a 3:2
		// crop box scaled to 300 by 200 pixels.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, RESULT_CODE_CROP_IMAGE);
	}

	/**
	 * 图片裁剪（专用于头像）
	 * 
	 * @param oldUri
	 *            裁剪图片前的URI
	 * @param newUri
	 *            裁剪之后的URI
	 * @param activity
	 *            图片裁剪的上下文Activity
	 */
	public static final void PictureCropGravatar(Uri oldUri, Uri newUri,
			Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oldUri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Output is a fixed 116 by 116 square. It uses the same request code as PictureCrop, so
		// callers cannot tell the two results apart by code alone.
		intent.putExtra("outputX", 116);
		intent.putExtra("outputY", 116);
		activity.startActivityForResult(intent, RESULT_CODE_CROP_IMAGE);
	}

	/**
	 * 图片预览
	 * 
	 * @param context
	 *            图片预览的上下文文本
	 * @param file
	 *            图片的绝对路径
	 */
	public static final void previewBitmap(Activity context, String file) {
		Intent preview = new Intent();
		// The receiving activity gets the file path only through this extra key.
		preview.putExtra("_original_bitmap_path", file);
		preview.setClass(context, BitmapOperateActivity.class);
		context.startActivityForResult(preview, RESULT_CODE_PREVIEW_IMAGE);
	}

}
