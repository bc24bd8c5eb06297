package org.zw.android.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.zw.android.framework.impl.FrameworkFacade;

/**
 * Network state, read through the framework's context.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkConnected() {
		Context context = FrameworkFacade.getFrameworkFacade().getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
