/*
 * Stand-in for Umeng's log helper: writes to the Android log.
 */
package com.umeng.common;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
