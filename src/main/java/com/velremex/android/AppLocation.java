/*
 * One-shot location lookup. registerLocationCallback configures and starts the client. The
 * listener passes the latitude and longitude of the first non-null fix to the callback. release
 * then unregisters the listener, stops the client and drops it, so each lookup needs a new object
 * from createLocation.
 */
package com.velremex.android;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 提供定位功能回调，用一次就会释放
 * 
 */
public final class AppLocation {
	
	private LocationClient mLocClient;
	
	private LocationCallback mCallback;
	
	private MyLocationListenner mListener;
	
	private AppLocation(Context context) {
		mLocClient = new LocationClient(context);
	}
	
	/**
	 * 生成一个位置对象
	 * @param context
	 * @return
	 */
	public static AppLocation createLocation(Context context) {
		return new AppLocation(context);
	}
	
	/**
	 * 注册位置回调(结果只返回一次，位置对象是一次性的)
	 * @param callback
	 */
	public void registerLocationCallback(LocationCallback callback) {
		mCallback = callback;
		mListener = new MyLocationListenner();
		mLocClient.registerLocationListener(mListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for updates every 5000 ms, though only the first non-null one is used.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
	 * 释放对象
	 */
	public void release() {
		// Calling this again is harmless: with the client gone, it only clears the callback.
		if (mLocClient != null) {
			if (mListener != null) {
				mLocClient.unRegisterLocationListener(mListener);
			}
			mLocClient.stop();
			mLocClient = null;
		}
		mCallback = null;
	}
	
	public interface LocationCallback {
		void callback(double latitude, double longitude);
	}
	
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the client keeps running until a real fix arrives or
			// release is called.
			if (location != null) {
				if (mCallback != null)
					mCallback.callback(location.getLatitude(), location.getLongitude());
				// 用一次就释放
				release();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}
}
