package com.velremex.db;

import com.velremex.bean.Friendly;

import java.util.List;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * The logged-in account's friends, in the Friendly table of its own database.
 */
public final class FriendlyDao extends AbstractDao<Friendly> {

	private static FriendlyDao _instance;

	private FriendlyDao() {
	}

	public static FriendlyDao defaultDao() {
		if (_instance == null) {
			_instance = new FriendlyDao();
		}
		return _instance;
	}

	@Override
	protected void onOpen(IAccessDatabase db) {
		db.createTable(Friendly.class);
	}

	/**
	 * All stored friends; null when no account is logged in.
	 */
	public List<Friendly> queryFriendly() {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null : db.queryObjects("select * from Friendly", Friendly.class);
	}

	public Friendly queryFriendly(int numberid) {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null
				: db.queryObject("select * from Friendly where numberid = ?", SQLiteParamUtils.toParamemter(numberid),
						Friendly.class);
	}

	/**
	 * Replaces the stored friends with list when it is the friend list of the logged-in account
	 * itself; another account's list is not stored.
	 */
	public void saveFriendly(int account, List<Friendly> list) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && list != null && String.valueOf(account).equals(getCurrentDb())) {
			db.deleteAll(Friendly.class);
			db.saveObjectList(list);
		}
	}

	/**
	 * Keeps one row per numberid: the friend's new data replaces the stored row.
	 */
	public void saveOrUpdate(Friendly friendly) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && friendly != null) {
			db.execute("delete from Friendly where numberid = ?", SQLiteParamUtils.toParamemter(friendly.getNumberid()));
			db.saveObject(friendly);
		}
	}

	public void updateNickname(int numberid, String nickname) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.execute("update Friendly set nickname = ? where numberid = ?",
					SQLiteParamUtils.toParamemter(nickname, numberid));
		}
	}

	public void deleteFriendly(int numberid) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.execute("delete from Friendly where numberid = ?", SQLiteParamUtils.toParamemter(numberid));
		}
	}
}
