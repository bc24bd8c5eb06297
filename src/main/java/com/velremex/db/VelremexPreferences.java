package com.velremex.db;

import android.content.Context;

/**
 * v1's view of the app's stored settings: the same store as v2's VelremexPreferences, plus the
 * switches of the settings screen (kept here while the app runs), the per-group message setting
 * and the logged-in account.
 */
public final class VelremexPreferences {

	/** Play a sound for a new message (setting_sound). */
	public static boolean isSoundOpen = true;
	/** Vibrate for a new message (setting_shake). */
	public static boolean isShakeOpen = true;
	/** Download pictures (setting_getimg). */
	public static boolean isDownOpen = true;

	private static VelremexPreferences _instance;

	private final com.velremex.android.api.v2.db.VelremexPreferences mStore;

	private VelremexPreferences(com.velremex.android.api.v2.db.VelremexPreferences store) {
		mStore = store;
	}

	public static void initVelremexPreferences(Context context) {
		com.velremex.android.api.v2.db.VelremexPreferences.initVelremexPreferences(context);
		com.velremex.android.api.v2.db.VelremexPreferences store = com.velremex.android.api.v2.db.VelremexPreferences
				.getPreferences();
		if (store != null && (_instance == null || _instance.mStore != store)) {
			_instance = new VelremexPreferences(store);
		}
	}

	public static VelremexPreferences getPreferences() {
		return _instance;
	}

	public String getString(String key) {
		return mStore.getString(key);
	}

	public int getInt(String key) {
		return mStore.getInt(key);
	}

	public long getLong(String key) {
		return mStore.getLong(key);
	}

	public boolean getBoolean(String key, boolean defVal) {
		return mStore.getBoolean(key, defVal);
	}

	public void putString(String key, String val) {
		mStore.putString(key, val);
	}

	public void putInt(String key, int val) {
		mStore.putInt(key, val);
	}

	public void putLong(String key, long val) {
		mStore.putLong(key, val);
	}

	public void putBoolean(String key, boolean val) {
		mStore.putBoolean(key, val);
	}

	/**
	 * The account logged in (its number, as the server's openid); "" when none.
	 */
	public String getLoginAccount() {
		return getString("_key_login_account");
	}

	/**
	 * How messages of the group are taken: 1 stored and notified (the default), 2 stored
	 * silently, 4 dropped.
	 */
	public int getGroupConfig(int groupid) {
		int config = getInt(groupConfigKey(groupid));
		return config == -1 ? 1 : config;
	}

	public void setGroupConfig(int groupid, int config) {
		putInt(groupConfigKey(groupid), config);
	}

	private static String groupConfigKey(int groupid) {
		return "_key_group_config_" + groupid;
	}
}
