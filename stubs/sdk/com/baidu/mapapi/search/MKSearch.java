/*
 * Stand-in for the Baidu search SDK: POI search and reverse geocoding. It has no place data,
 * so every search answers its listener, posted to the main thread, with no result and a
 * not-found error.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private static final int ERROR_NOT_FOUND = 100;
	private static final int TYPE_POI_LIST = 0;

	private static int poiPageCapacity = 10;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public void init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
	}

	public static void setPoiPageCapacity(int capacity) {
		poiPageCapacity = capacity;
	}

	public void reverseGeocode(GeoPoint point) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetAddrResult(null, ERROR_NOT_FOUND);
				}
			}
		});
	}

	public void poiSearchNearBy(String key, GeoPoint center, int radius) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_NOT_FOUND);
				}
			}
		});
	}
}
