package com.velremex.db;

import com.velremex.bean.LocalUser;

import java.util.List;

import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * The accounts that signed in on this device (localUser table of the default database), one row
 * per username.
 */
public final class LocalUserDao extends DefaultDao<LocalUser> {

	private static LocalUserDao _instance;

	private LocalUserDao() {
		mDb.createTable(LocalUser.class);
	}

	public static LocalUserDao defaultDao() {
		if (_instance == null) {
			_instance = new LocalUserDao();
		}
		return _instance;
	}

	public LocalUser queryUser(String username) {
		return mDb.queryObject("select * from localUser where username = ?", SQLiteParamUtils.toParamemter(username),
				LocalUser.class);
	}

	/**
	 * The accounts that signed in with username and password (not a third-party account).
	 */
	public List<LocalUser> queryAllNormal() {
		return mDb.queryObjects("select * from localUser where loginType = ?",
				SQLiteParamUtils.toParamemter(LocalUser.LOGIN_TYPE_NORMAL), LocalUser.class);
	}

	/**
	 * Stores the user, replacing the stored row of the same username.
	 */
	public void saveOrUpdate(LocalUser user) {
		if (user != null) {
			LocalUser stored = queryUser(user.getUsername());
			if (stored == null) {
				mDb.saveObject(user);
			} else {
				user.setId(stored.getId());
				mDb.updateObject(user);
			}
		}
	}

	public void delete(LocalUser user) {
		if (user != null) {
			mDb.deleteObject(user);
		}
	}

	public void deleteNormalUser(String username) {
		mDb.execute("delete from localUser where username = ? and loginType = ?",
				SQLiteParamUtils.toParamemter(username, LocalUser.LOGIN_TYPE_NORMAL));
	}
}
