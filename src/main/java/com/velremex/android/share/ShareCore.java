package com.velremex.android.share;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * Shares content given as a map (keys text, imagePath, title, titleUrl, url, shareType) on a
 * platform; a callback set beforehand may adjust the parameters first.
 */
public final class ShareCore {

	private ShareContentCustomizeCallback mCallback;

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCallback = callback;
	}

	public void share(Platform platform, HashMap<String, Object> data) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text(data, "text"));
		params.setImagePath(text(data, "imagePath"));
		params.setTitle(text(data, "title"));
		params.setTitleUrl(text(data, "titleUrl"));
		params.setUrl(text(data, "url"));
		String shareType = text(data, "shareType");
		if (shareType != null) {
			params.setShareType(Integer.parseInt(shareType));
		}
		if (mCallback != null) {
			mCallback.onShare(platform, params);
		}
		platform.share(params);
	}

	private static String text(HashMap<String, Object> data, String key) {
		Object value = data.get(key);
		return value == null ? null : value.toString();
	}
}
