/*
 * Reads and writes the logged-in account's groups and group members. Each method opens that
 * account's database through openCurrentDb, which runs onOpen to make both tables if missing; with
 * no account logged in, queries return null and writes do nothing. Whole-list saves replace every
 * stored group, while a single save first deletes the row with the same groupname.
 */
package com.velremex.db;

import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;

import java.util.List;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * The logged-in account's groups (GroupInfo table, one row per groupname) and their members, in
 * its own database.
 */
public final class GroupDao extends AbstractDao<VelremexGroup> {

	private static GroupDao _instance;

	private GroupDao() {
	}

	public static GroupDao defaultDao() {
		if (_instance == null) {
			_instance = new GroupDao();
		}
		return _instance;
	}

	/**
	 * Overrides the default, which would make only the GroupInfo table, so the member table exists
	 * too.
	 */
	@Override
	protected void onOpen(IAccessDatabase db) {
		db.createTable(VelremexGroup.class);
		db.createTable(VelremexGroupMember.class);
	}

	public List<VelremexGroup> queryGroups() {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null : db.queryObjects("select * from GroupInfo", VelremexGroup.class);
	}

	public VelremexGroup queryGroupInfo(int groupname) {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null
				: db.queryObject("select * from GroupInfo where groupname = ?", SQLiteParamUtils.toParamemter(groupname),
						VelremexGroup.class);
	}

	/**
	 * Replaces the stored groups with the list.
	 */
	public void saveGroups(List<VelremexGroup> groups) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && groups != null) {
			// Deleting first drops groups absent from the new list; an empty list leaves the table
			// empty.
			db.deleteAll(VelremexGroup.class);
			db.saveObjectList(groups);
		}
	}

	/**
	 * The group's new data replaces the stored row of the same groupname.
	 */
	public void saveOrUpdateGroup(VelremexGroup group) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && group != null) {
			// Removing the old row first keeps one row per groupname instead of adding a
			// duplicate.
			deleteGroup(db, group.getGroupname());
			db.saveObject(group);
		}
	}

	public void deleteGroup(int groupname) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			deleteGroup(db, groupname);
		}
	}

	/**
	 * Takes the open database so saveOrUpdateGroup reuses it rather than opening it again.
	 */
	private static void deleteGroup(IAccessDatabase db, int groupname) {
		db.execute("delete from GroupInfo where groupname = ?", SQLiteParamUtils.toParamemter(groupname));
	}

	public VelremexGroupMember queryGroupMember(String groupid, int userid) {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null
				: db.queryObject("select * from VelremexGroupMember where groupid = ? and userid = ?",
						SQLiteParamUtils.toParamemter(groupid, userid), VelremexGroupMember.class);
	}
}
