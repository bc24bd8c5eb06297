package com.velremex.android.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.velremex.android.GlobalConstants;

/**
 * Tells the user of a new message: the notification sound when GlobalConstants.isSound is on, a
 * short vibration when GlobalConstants.isShake is on (both set in MoreSettingActivity).
 */
public final class RemindManager {

	private static final long[] VIBRATE_PATTERN = { 0, 200, 100, 200 };

	private RemindManager() {
	}

	public static void remind(Context context) {
		remind(context, GlobalConstants.isSound, GlobalConstants.isShake);
	}

	/**
	 * Plays the notification sound if sound, vibrates shortly if shake.
	 */
	public static void remind(Context context, boolean sound, boolean shake) {
		if (sound) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (shake) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_PATTERN, -1);
			}
		}
	}
}
