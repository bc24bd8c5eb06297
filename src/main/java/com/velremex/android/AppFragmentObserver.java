/*
 * Holds one static observer that wraps the support FragmentManager of the last activity passed to
 * initFragmentObserver.
 */
package com.velremex.android;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * FragmentManager管理(用于操作管理包含Tap主页面添加的所有Fragment)
 * 
 */
public final class AppFragmentObserver {

	private static AppFragmentObserver _instance;
	
	private FragmentManager mFm;
	
	private AppFragmentObserver(FragmentManager fm) {
		mFm = fm;
	}
	
	/**
	 * A null activity keeps the previous observer; getFragmentObserver returns null until the
	 * first call with a non-null activity.
	 */
	public static void initFragmentObserver(FragmentActivity fa) {
		if (fa != null) {
			_instance = new AppFragmentObserver(fa.getSupportFragmentManager());
		}
	}
	
	public static AppFragmentObserver getFragmentObserver() {
		return _instance;
	}
	
	public FragmentManager getFragmentManager() {
		return mFm;
	}
}
