/*
 * Wraps Baidu's LocationClient to deliver one location fix to a registered callback.
 * registerLocationCallback starts the client with GPS on, bd09ll coordinates and a 5000 ms scan
 * span. The first non-null fix updates a shared LocationData and writes the position, address and
 * city into static ApplicationContext fields. It then calls the callback and releases the client.
 */
package com.velremex.android.ui.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.velremex.android.ApplicationContext;

/**
 * 定位服务
 */
public final class VelremexLocation {

	private LocationClient mLocClient; // 百度定位sdk
	/**
	 * The same instance is updated in place on each fix, passed to the callback and returned by
	 * getLocation.
	 */
	private LocationData mCurrentLocation; // 当前定位数据
	private MyLocationListenner mListener; // 定位回调
	private LocationCallback mCallback;

	private VelremexLocation(Context context) {
		mLocClient = new LocationClient(context);
		mCurrentLocation = new LocationData();
	}

	public static VelremexLocation createLocation(Context context) {
		return new VelremexLocation(context);
	}

	/**
	 * The client starts here, not at creation, so this must be called before release.
	 */
	public void registerLocationCallback(LocationCallback callback) {
		mCallback = callback;

		mListener = new MyLocationListenner();
		mLocClient.registerLocationListener(mListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * A second call skips the client because mLocClient is already null, and clears mCallback
	 * again.
	 */
	public void release() {
		if (mLocClient != null) {
			if (mListener != null) {
				mLocClient.unRegisterLocationListener(mListener);
			}
			mLocClient.stop();
			mLocClient = null;
		}
		mCallback = null;
	}

	public LocationData getLocation() {
		return mCurrentLocation;
	}

	/**
	 * 定位监听，收到位置后更新当前定位数据、回调，并释放定位
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			mCurrentLocation.latitude = location.getLatitude();
			mCurrentLocation.longitude = location.getLongitude();
			mCurrentLocation.accuracy = location.getRadius();
			mCurrentLocation.direction = location.getDerect();
			// The user's position, as the app's screens read it.
			ApplicationContext.latitude = location.getLatitude();
			ApplicationContext.longitude = location.getLongitude();
			ApplicationContext.address = location.getAddrStr();
			ApplicationContext.city = location.getCity();

			if (mCallback != null) {
				mCallback.callback(mCurrentLocation, location);
			}

			// Releasing here ends updates after the first fix, so the 5000 ms span never produces
			// a second callback. A null location returns early and keeps the client running.
			release();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public interface LocationCallback {
		void callback(LocationData data, BDLocation location);
	}
}
