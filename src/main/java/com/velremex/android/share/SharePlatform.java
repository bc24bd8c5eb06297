/*
 * Static helpers that post user content to social platforms through the ShareSDK Platform API and
 * to WeChat through IWXAPI. The main share method restores the saved account, token, secret and
 * expiry for the current user and type code from VelremexPreferences into the platform's db. It
 * then installs a listener that logs each outcome and broadcasts it through sendSharedEvent, and
 * builds parameters specific to Sina Weibo, QZone or Tencent Weibo. shareWechat builds a webpage
 * message with a small thumbnail encoded by bmpToByteArray, tagged with a transaction id from
 * buildTransaction.
 */
package com.velremex.android.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.ui.R;
import com.velremex.asynctask.BaseHandler;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public final class SharePlatform {

	/**
	 * Log tag shared by every listener and message in this class.
	 */
	final static String TAG = "SharePlatform";

	public static void resetShareData() {
	}

	/**
	 * Reads a boolean flag stored under the platform name and user id, and only when it is false
	 * attaches a logging listener and creates a ShareCore with a logging customize callback.
	 */
	public static void share(final Platform platform) {
		if (platform != null) {
			VelremexPreferences pf = VelremexPreferences.getPreferences();
			String ptype = platform.getDb().getPlatformNname();
			String username = platform.getDb().getUserId();
			// Key is name and user joined by a dash, e.g. name "N" and user "42" give "N-42"; a
			// key never written reads as false.
			boolean shared = pf.getBoolean(ptype + "-" + username, false);
			if (!shared) {
				PlatformActionListener listener = new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action,
							Throwable e) {
						Log.e(TAG, "分享失败 " + e.getMessage());
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> results) {
						Log.d(TAG, "分享成功!");
					}

					@Override
					public void onCancel(Platform platform, int action) {

					}
				};
				platform.setPlatformActionListener(listener);
				ShareCore shareCore = new ShareCore();
				shareCore
						.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

							@Override
							public void onShare(Platform platform,
									final cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
								Log.e(TAG, "开始分享...");
							}
						});
			}
		}
	}

	/**
	 * Receivers filter on action "action_shared_event"; the share listener below sends status "0"
	 * on completion, "-1" on error and "1" on cancel.
	 */
	public static void sendSharedEvent(Context context, String platform,
			String status) {
		Intent intent = new Intent();
		intent.setAction("action_shared_event");
		intent.putExtra("_platform", platform);
		intent.putExtra("_status", status);
		context.sendBroadcast(intent);
	}

	public static void share(final Context context, final String typeCode,
			Platform platform, String content, String imagePath, String url,
			BaseHandler mHandler) {
		// Nothing is restored, listened for or sent when the platform is null or the content is
		// empty.
		if (platform != null && !StringUtils.isEmpty(content)) {
			String type = platform.getName();
			// Prefix for every credential preference, e.g. user "u1" and type code "7" give
			// "u1_7", so the account is read from "u1_7_account".
			final String key = IMAuthorizationData.getUsername() + "_" + typeCode;
			final VelremexPreferences pf = VelremexPreferences.getPreferences();
			if (StringUtils.isEmpty(url)) {
				url = "http://www.travel-share.example";
			}
			// Credentials go into the platform db before share is called, so the platform sees the
			// saved account for this user and type rather than whatever its db held before.
			platform.getDb().putUserId(
					pf.getString(
							new StringBuilder(String.valueOf(key)).append(
									"_account").toString()));
			platform.getDb().putToken(
					pf.getString(new StringBuilder(String.valueOf(key)).append(
							"_token").toString()));
			platform.getDb().putTokenSecret(
					pf.getString(new StringBuilder(String.valueOf(key)).append(
							"_token_secret").toString()));
			platform.getDb().putExpiresIn(
					pf.getLong(new StringBuilder(String.valueOf(key)).append(
							"_expiresin").toString()));
			// Each callback broadcasts the platform's own name with its status code, so listeners
			// can tell which platform finished.
			PlatformActionListener listener = new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action,
						Throwable e) {
					Log.e(TAG, "分享失败 " + e.getMessage());
					SharePlatform
							.sendSharedEvent(context, platform.getName(), "-1");
					if (StringUtils.isEmpty(pf.getString(key))) {

					}
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> results) {
					Log.d(TAG, "分享成功!");
					SharePlatform
							.sendSharedEvent(context, platform.getName(), "0");
					if (StringUtils.isEmpty(pf.getString(key))) {

					}
				}

				@Override
				public void onCancel(Platform platform, int code) {
					Log.d(TAG, "分享退出");
					SharePlatform.sendSharedEvent(context, platform.getName(),
							"1");
					if (StringUtils.isEmpty(pf.getString(key))) {

					}
				}
			};
			platform.setPlatformActionListener(listener);
			// Dispatch is on the platform name; any other name sends nothing, although credentials
			// and the listener have already been set.
			if (type.equals(SinaWeibo.NAME)) {
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.text = content;
				sp.imagePath = imagePath;
				platform.SSOSetting(false);
				platform.share(sp);
			} else if (type.equals(QZone.NAME)) {
				// QZone is shared through ShareCore with a plain map rather than typed
				// ShareParams; both "titleUrl" and "url" carry the same link.
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("platform", QZone.NAME);// 平台标识
				data.put("title", "行程分享");
				data.put("titleUrl", url);
				data.put("site", "Velremex");
				data.put("url", url);
				data.put("venueName", "图途乐");
				data.put("text", content);
				data.put("shareType", String.valueOf(4));
				ShareCore shareCore = new ShareCore();
				platform.SSOSetting(false);
				shareCore.share(platform, data);
			} else if (type.equals(TencentWeibo.NAME)) {
				// Same text and image as the Sina Weibo branch, sent without changing the SSO
				// setting.
				TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
				sp.text = content;
				sp.imagePath = imagePath;
				platform.share(sp);
			}
		}
	}

	/**
	 * Sends a webpage card to WeChat and does nothing when api is null; isTimeline picks the
	 * moments scene, uses the content as title and selects the transaction prefix, otherwise a
	 * chat session with a fixed title.
	 */
	public static void shareWechat(Context context, IWXAPI api, String url,
			String content, boolean isTimeline) {
		if (api != null) {
			StringBuffer key = new StringBuffer();
			key.append(isTimeline ? "wechat_moments" : "wechat");
			key.append("-webpage-");

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = isTimeline ? content : "行程分享";
			msg.description = content;

			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_velremex_shared);
			// The thumbnail is scaled to 128 by 128 before encoding, and the scaled copy is
			// recycled by bmpToByteArray since needRecycle is true.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 128, 128, true);
			msg.thumbData = bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives ids such as "wechat-webpage-" followed by the current milliseconds.
			req.transaction = buildTransaction(key.toString());
			req.message = msg;
			req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	/**
	 * Encodes the bitmap as PNG into memory; recycling right after compress is allowed because the
	 * bytes are already in the stream. A failure while closing is printed and the bytes are still
	 * returned.
	 */
	static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends the current time in milliseconds, e.g. "wechat-webpage-" and 1700000000000 give
	 * "wechat-webpage-1700000000000"; a null type yields the digits alone.
	 */
	static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
