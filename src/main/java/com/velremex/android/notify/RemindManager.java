package com.velremex.android.notify;

import android.content.Context;

import com.velremex.db.VelremexPreferences;

/**
 * Tells the user of a new message as v2's RemindManager does, after v1's settings: the sound when
 * VelremexPreferences.isSoundOpen, a vibration when isShakeOpen.
 */
public final class RemindManager {

	private RemindManager() {
	}

	public static void remind(Context context) {
		com.velremex.android.common.RemindManager.remind(context, VelremexPreferences.isSoundOpen,
				VelremexPreferences.isShakeOpen);
	}
}
