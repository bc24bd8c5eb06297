package com.velremex.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * v1's background service, started with the app: it locates the device (AppLocation) at each start
 * and keeps the last fix for the screens that tag posts with it (0, 0 until the first fix), and
 * starts the auto-login engine, which logs a saved account in to IM.
 */
public final class AppService extends Service {

	private static volatile double mLatitude;
	private static volatile double mLongitude;

	public static double getLatitude() {
		return mLatitude;
	}

	public static double getLongitude() {
		return mLongitude;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLocation.createLocation(this).registerLocationCallback(new AppLocation.LocationCallback() {
			@Override
			public void callback(double latitude, double longitude) {
				mLatitude = latitude;
				mLongitude = longitude;
			}
		});
		AppContext.getInstance().postAutoLogin(true);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
