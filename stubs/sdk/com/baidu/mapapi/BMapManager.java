/*
 * Stand-in for the Baidu map SDK: the manager that licenses the map engine with a key. The
 * stand-in map needs no licence, so init and destroy do nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public void init(String key, Object listener) {
	}

	public void destroy() {
	}
}
