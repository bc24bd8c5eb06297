/*
 * Holds the signed-in account's credentials in static state and reads and writes login details in
 * the preference store. saveLoginInfo is the write path. After checking that all four values are
 * non-empty, it pushes the session to the web API and fills the shared LoginInfo and the cached
 * VelremexUser through initVelremexUser. It then records the names, password, session and a
 * timestamp in preferences. checkSession later reads the same session and timestamp keys to decide
 * whether a fresh login is needed. reset clears only the in-memory state and leaves preferences as
 * they are.
 */
package com.velremex.android.api.v2.im;

import android.util.Log;

import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.api.v2.web.local.UserDao;

public final class IMAuthorizationData {

	static final String TAG = "IMAuthorizationData";

	// 6小时
	static final long SESSION_TIMEOUT = 21600000L;

	/**
	 * Private, so the class is used only through its static members.
	 */
	private IMAuthorizationData() {
		reset();
	}

	/**
	 * A single shared instance: reset and initVelremexUser overwrite its fields rather than
	 * replacing it, so references obtained from getLoginInfo stay current.
	 */
	private final static LoginInfo mLoginInfo = new LoginInfo();

	/**
	 * Cached user, built lazily by getVelremexUser or set by initVelremexUser; it is null after
	 * reset.
	 */
	private static VelremexUser mVelremexUser;

	public static void reset() {
		mLoginInfo.setUsername("");
		mLoginInfo.setPassword("");
		mLoginInfo.setSession("");
		mVelremexUser = null;
	}

	public static String getUsername() {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		String val = "";
		// With no preference store, the empty string is returned and the problem is only logged.
		if (pf == null) {
			Log.e(TAG, "tester : getUsername()");
		}
		else {
			val = pf.getString("im_account");
		}

		return val;
	}

	/**
	 * 功能描述：检查用户是否设置了隐身登陆
	 * @param username
	 * @return
	 */
	public static boolean getLoginState(String username) {

		// Only the exact string "true" counts; a missing property gives false.
		String state = PropertiesManager.getInstance().get(username,
				"loginState");

		if (state != null && state.equals("true")) {
			return true;
		}
		else {
			return false;
		}
	}

	public static String getPassword() {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		return pf == null ? "" : pf.getString("pwd");
	}

	public static double getLatitude() {
		VelremexPreferences pf = VelremexPreferences.getPreferences();

		double val = pf.getFloat("_latitude");

		// Any stored value at or below zero is replaced with this default.
		if (val <= 0) {
			val = 30.67;
		}

		return val;
	}

	public static double getLongitude() {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		double val = pf.getFloat("_longitude");
		// Same rule as getLatitude, with its own default.
		if (val <= 0) {
			val = 104.06;
		}

		return val;
	}

	/**
	 * Returns false only when a non-empty session is stored for the account and was saved no more
	 * than SESSION_TIMEOUT ago. For example, a session saved 5 hours ago gives false and one saved
	 * 7 hours ago gives true. An empty name or "passby" always gives true.
	 */
	public static boolean checkSession(String username) {

		if (StringUtils.isEmpty(username)
				|| username.equals("passby")) {
			return true;
		}
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		// The username is used as a key whose value is the account, matching saveLoginInfo's
		// putString(logintype, account).
		String account = pf.getString(username);

		if (!StringUtils.isEmpty(account)) {
			String key = VelremexConfig.getPropertyKey("session",
					account);
			String session = pf.getString(key);
			if (!StringUtils.isEmpty(session)) {
				key = VelremexConfig.getPropertyKey("lasttime",
						account);
				long lastTime = pf.getLong(key);
				long now = System.currentTimeMillis();

				if (now - lastTime <= SESSION_TIMEOUT) {
					return false;
				}
			}
		}
		return true;
	}

	public static LoginInfo getLoginInfo() {
		return mLoginInfo;
	}

	public static VelremexUser getVelremexUser() {
		// Built from whatever mLoginInfo holds, so after reset it carries empty strings; this
		// cache then stays until reset or initVelremexUser replaces it.
		if (mVelremexUser == null) {
			mVelremexUser = new VelremexUser();
			mVelremexUser.setUsername(mLoginInfo.getUsername());
			mVelremexUser.setPassword(mLoginInfo.getPassword());
			mVelremexUser.setSession(mLoginInfo.getSession());
		}
		return mVelremexUser;
	}

	/**
	 * An empty account leaves all state untouched. A user found by UserDao becomes the cache as
	 * stored, without the given password or session being applied to it.
	 */
	protected static void initVelremexUser(String account, String password,
			String session) {

		if (StringUtils.isEmpty(account)) {
			return;
		}

		mLoginInfo.setUsername(account);
		mLoginInfo.setPassword(password);
		mLoginInfo.setSession(session);

		mVelremexUser = UserDao.defaultUserDao().queryUser(account);
		if (mVelremexUser == null) {
			mVelremexUser = new VelremexUser();
			mVelremexUser.setUsername(account);
			mVelremexUser.setPassword(password);
			mVelremexUser.setSession(session);
		}
	}

	/**
	 * 功能描述：保存登陆信息，支持主副帐号
	 * @param logintype 主号或副号的uname
	 * @param account 登陆的uname
	 * @param password
	 * @param session
	 * @return
	 */
	public static boolean saveLoginInfo(String logintype, String account,
			String password, String session) {

		if (StringUtils.isEmpty(logintype) || StringUtils.isEmpty(account)
				|| StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(session)) {
			return false;
		}
		VelremexWebApiImpl.defaultWebApi().setSession(session);

		initVelremexUser(account, password, session);

		// The stealth flag is read for logintype, not for the account actually logged in.
		String state = PropertiesManager.getInstance().get(logintype,
				"loginState");

		VelremexPreferences pf = VelremexPreferences.getPreferences();
		pf.putString("login_session", session);
		pf.putString(logintype, account);

		// 记录主号
		pf.putString("uname", logintype);
		pf.putString("pwd", password);
		pf.putInt(
				"login_type",
				logintype.equals("passby") ? VelremexConfig.USER_TYPE_ANONYMITY
						: VelremexConfig.USER_TYPE_NORMAL);

		// 记录最后一次登陆的用户名.
		pf.putString("im_account", account);
		pf.putString("im_pwd", password);
		pf.putBoolean("im_state",
				state != null && state.equals("true"));

		// These two keys are what checkSession reads back for the same account.
		String key = VelremexConfig.getPropertyKey("session",
				account);
		pf.putString(key, session);
		key = VelremexConfig.getPropertyKey("lasttime", account);
		pf.putLong(key, System.currentTimeMillis());

		return true;
	}

}
