/*
 * Single-method callback that receives a sharing platform together with its share parameters.
 */
package com.velremex.android.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
