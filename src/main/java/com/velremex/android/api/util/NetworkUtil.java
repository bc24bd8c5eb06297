package com.velremex.android.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for v2, read through the application given at start.
 */
public final class NetworkUtil {

	private static Context application;

	private NetworkUtil() {
	}

	/**
	 * Called once by the Application before anything asks for the network.
	 */
	public static void initApplication(Context context) {
		application = context.getApplicationContext();
	}

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
