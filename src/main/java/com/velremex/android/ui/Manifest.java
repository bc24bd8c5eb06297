package com.velremex.android.ui;

/**
 * Permissions declared by the app.
 * 
 */
public final class Manifest {

	/**
	 * The value is the full permission string, for use where a permission name is expected.
	 */
	public static final class permission {
		/**
		 * 注册此权限，则可以获取百度定位相关服务。
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}

}
