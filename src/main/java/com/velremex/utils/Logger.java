package com.velremex.utils;

import android.util.Log;

import com.velremex.config.VelremexConfig;

/**
 * Logger日志类
 * 
 * 
 */
public final class Logger {

	private Logger() {

	}

	/**
	 * debug 信息
	 */
	public static void d(String tag, String msg) {
		// Each method forwards to android.util.Log only when VelremexConfig.DEBUG is true.
		// Otherwise the message is dropped.
		if (VelremexConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * warning 信息
	 */
	public static void w(String tag, String msg) {
		if (VelremexConfig.DEBUG) {
			Log.w(tag, msg);
		}
	}

	/**
	 * android error
	 */
	public static void e(String tag, String msg) {
		if (VelremexConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}

}
