/*
 * Stand-in for Tencent XG push: activity hooks. No push service runs here, so no activity is
 * ever opened by a notification click and onActivityStarted answers null.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
