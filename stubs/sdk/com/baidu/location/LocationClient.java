/*
 * Stand-in for the Baidu location SDK: the location device. While started, it reports one fix
 * to its registered listeners on start() and on each requestLocation(), posted to the main
 * thread. The fix comes from the Java system properties velremex.location.latitude,
 * velremex.location.longitude, velremex.location.city and velremex.location.address (read at
 * each report; defaults: People's Square, Shanghai).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String DEFAULT_LATITUDE = "31.2304";
	private static final String DEFAULT_LONGITUDE = "121.4737";
	private static final String DEFAULT_CITY = "上海市";
	private static final String DEFAULT_ADDRESS = "上海市黄浦区人民大道";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		postReport();
	}

	public void stop() {
		mStarted = false;
	}

	public void requestLocation() {
		if (mStarted) {
			postReport();
		}
	}

	private void postReport() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = readFix();
				// A listener may unregister itself (and stop the client) while receiving.
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					if (!mStarted) {
						break;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation readFix() {
		double latitude = Double.parseDouble(
				System.getProperty("velremex.location.latitude", DEFAULT_LATITUDE));
		double longitude = Double.parseDouble(
				System.getProperty("velremex.location.longitude", DEFAULT_LONGITUDE));
		String city = System.getProperty("velremex.location.city", DEFAULT_CITY);
		String address = System.getProperty("velremex.location.address", DEFAULT_ADDRESS);
		return new BDLocation(latitude, longitude, 0f, 0f, city, address);
	}
}
