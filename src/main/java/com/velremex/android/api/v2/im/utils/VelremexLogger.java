/*
 * Forwards Smack library log calls to Android logcat under one fixed tag, with errors logged at
 * error level.
 */
package com.velremex.android.api.v2.im.utils;

import android.util.Log;

import org.jivesoftware.smack.Logger;

public class VelremexLogger implements Logger{

	private String TAG="VelremexLogger";
	
	@Override
	public void info(String info) {
		// Info messages go out at verbose level, not info level.
		Log.v(TAG, info);
	}

	@Override
	public void error(String error) {
		Log.e(TAG, error);
	}

	@Override
	public void error(Throwable e, String error) {
		Log.e(TAG, error,e);
	}

}
