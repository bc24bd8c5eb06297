/*
 * Lazily created singleton DAO over the GroupInfo, GroupUser and Journey tables. Groups and
 * journeys are filtered by an owner the caller passes in, while group members are keyed only by
 * group name and username. Most methods first check that the inherited database handle is non-null
 * and the key strings are non-empty. When a check fails they return null or false, or log an
 * error. Member queries attach each member's VelremexUser from UserDao.
 * saveOrUpdateGroupMemberList builds on those queries to delete, save or update rows so the stored
 * members follow a given list.
 */
package com.velremex.android.api.v2.im.local;

import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.Iterator;
import java.util.List;

public final class IMGroupsDao extends AbstractDao {

	static final String TAG = "IMGroupsDao";

	/**
	 * Created by the first defaultGroupsDao call and reused afterwards.
	 */
	private static IMGroupsDao _instance;

	private IMGroupsDao() {
	}

	public static IMGroupsDao defaultGroupsDao() {
		if (_instance == null) {
			_instance = new IMGroupsDao();
		}
		return _instance;
	}

	/**
	 * groupid is matched against the name column among the given owner's rows; the first match or
	 * null is returned.
	 */
	public VelremexGroup queryGroup(String groupid, String username) {
		VelremexGroup group = null;
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupid) && !StringUtils.isEmpty(username)) {
			String sql = "select * from GroupInfo where owner = ? and name = ?";
			String[] params = new String[] { username, groupid };
			List<VelremexGroup> result = mDb.select(sql, params, VelremexGroup.class);
			if (result != null && !result.isEmpty()) {
				group = result.get(0);
			}
		}
		return group;
	}

	/**
	 * Membership means a GroupUser row exists for the pair; empty arguments or a missing database
	 * give false.
	 */
	public boolean checkInGroup(String groupname, String account) {
		boolean result = false;
		if (mDatabase != null && !StringUtils.isEmpty(groupname) && !StringUtils.isEmpty(account)) {
			VelremexGroupMember member = queryGroupMember(groupname, account);
			if (member != null) {
				return true;
			}
		}

		return result;

	}

	/**
	 * Type "0" groups sorted by spell; null for an empty username or a missing database, otherwise
	 * whatever select returns.
	 */
	public List<VelremexGroup> queryStableGroups(String username) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(username)) {

			String sql = "select * from GroupInfo where owner = ? and grouptype = ? order by spell";
			String[] params = new String[] { username, "0" };

			return mDb.select(sql, params, VelremexGroup.class);
		}

		return null;

	}

	/**
	 * Type "1" groups, sorted by name in descending order.
	 */
	public List<VelremexGroup> queryJourneyGroups(String username) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(username)) {
			String sql = "select * from GroupInfo where owner = ? and grouptype = ? order by name desc";

			String[] params = new String[] { username, "1" };
			return mDb.select(sql, params, VelremexGroup.class);
		}
		return null;
	}

	public List<VelremexGroup> queryAllGrouplist(String username) {
		if (mDatabase != null && !StringUtils.isEmpty(username)) {
			String sql = "select * from GroupInfo where owner = ?";
			return mDatabase.select(sql, new String[] { username }, VelremexGroup.class);
		}
		return null;
	}

	/**
	 * A Journey row is tied to a group through its groupname column; the first match or null is
	 * returned.
	 */
	public Journey getJourneyByGroupId(String groupid, String username) {
		Journey journey = null;
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupid) && !StringUtils.isEmpty(username)) {
			String sql = "select * from Journey where owner = ? and groupname = ?";
			String[] params = new String[] { username, groupid };

			List<Journey> result = mDb.select(sql, params, Journey.class);

			if (result != null && !result.isEmpty()) {
				journey = result.get(0);
			}
		}
		return journey;
	}

	/**
	 * Attaches the VelremexUser to the member row; null when the member row is absent.
	 */
	public VelremexGroupMember queryGroupMemberDetail(String groupname, String username) {
		VelremexGroupMember member = null;

		member = queryGroupMember(groupname, username);
		if (member == null) {
			return null;
		}

		UserDao userDao = UserDao.defaultUserDao();
		member.setVelremexUser(userDao.queryUser(member.getUsername()));
		return member;
	}

	/**
	 * An empty groupname or a missing database logs an error and returns null.
	 */
	public VelremexGroupMember queryGroupMember(String groupname, String username) {
		VelremexGroupMember member = null;
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupname)) {
			String sql = "select * from GroupUser where groupname = ? and username = ? ";
			List<VelremexGroupMember> list = mDb.select(sql, new String[] { groupname, username },
					VelremexGroupMember.class);

			if (list != null && !list.isEmpty()) {
				member = list.get(0);
			}
		} else {
			Log.e(TAG, "tester : 查询群成员参数错误 !");
		}

		return member;
	}

	/**
	 * Returns the save result; false, with an error log, when the database or the group is null.
	 */
	public boolean saveVelremexGroup(VelremexGroup group) {
		boolean result = false;
		DatabaseApi mDb = mDatabase;
		if (mDb != null && group != null) {
			result = mDb.save(group);
		} else {
			Log.e(TAG, "tester : 查询群成员参数错误 !");
		}
		return result;
	}

	/**
	 * Returns the update result; false, with an error log, when the database or the group is null.
	 */
	public boolean updateVelremexGroup(VelremexGroup group) {
		boolean result = false;
		DatabaseApi mDb = mDatabase;
		if (mDb != null && group != null) {
			result = mDb.update(group);
		} else {
			Log.e(TAG, "tester : 查询群成员参数错误 !");
		}
		return result;
	}

	/**
	 * Makes the stored members of a group match the list. First it deletes stored members that the
	 * list does not contain, judged by VelremexGroupMember equality. Then it saves new members or
	 * updates existing ones.
	 */
	public void saveOrUpdateGroupMemberList(String groupname, List<VelremexGroupMember> list) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupname)) {
			List<VelremexGroupMember> oldmembers = queryGroupMembers(groupname);
			// When the stored list comes back null, the deletion pass is skipped. The incoming
			// list must be non-null, since contains and iterator are called on it.
			if (oldmembers != null) {
				Iterator<VelremexGroupMember> oiterator = oldmembers.iterator();
				while (oiterator.hasNext()) {
					VelremexGroupMember member = oiterator.next();
					if (!list.contains(member)) {
						deleteGroupMember(groupname, member.getUsername());
					}
				}
			}

			Iterator<VelremexGroupMember> iterator = list.iterator();

			while (iterator.hasNext()) {
				VelremexGroupMember m = iterator.next();
				String memberName = m.getUsername();
				// Example: with A and B in the list and only A stored, A's row gets the new remark
				// and nickname, while B is saved as a new row.
				VelremexGroupMember tgm = queryGroupMemberDetail(groupname, memberName);
				if (tgm == null) {
					// Incoming members may not carry this group's name, so it is set before
					// saving.
					m.setGroupname(groupname);
					mDb.save(m);
				} else {
					// Only remark and nickname are copied onto an existing row; its other stored
					// fields are kept.
					tgm.setRemark(m.getRemark());
					tgm.setNickname(m.getNickname());
					mDb.update(tgm);
				}
			}

		} else {
			Log.e(TAG, "tester : 更新群成员列表参数错误 !");
		}

	}

	public void saveGroupMember(VelremexGroupMember member) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && member != null) {
			mDb.save(member);
		} else {
			Log.e(TAG, "tester : 保存群成员列表参数错误 !");
		}
	}

	public void updateGroupMember(VelremexGroupMember member) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && member != null) {
			mDb.update(member);
		} else {
			Log.e(TAG, "tester : 保存群成员列表参数错误 !");
		}
	}

	/**
	 * Removes only the GroupInfo row for that owner; this call leaves GroupUser and Journey rows
	 * untouched.
	 */
	public void deleteGroup(String groupname, String owner) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupname)) {
			String sql = "delete from GroupInfo where name = ? and owner = ?";
			mDb.delete(sql, new String[] { groupname, owner });
		} else {
			Log.e(TAG, "tester : 删除群成员列表参数错误 !");
		}
	}

	/**
	 * Also sets the loaded list on the group through setGroupMembers; a null group or empty name
	 * logs an error and returns null.
	 */
	public List<VelremexGroupMember> queryGroupMembers(VelremexGroup group) {

		List<VelremexGroupMember> members = null;

		if (group != null && mDatabase != null && !StringUtils.isEmpty(group.getName())) {
			members = queryGroupMembers(group.getName());
			group.setGroupMembers(members);
		} else {
			Log.e(TAG, "tester : 查询群成员列表参数错误 ");
		}

		return members;
	}

	/**
	 * Each member gets its VelremexUser from UserDao, one query per member; a null select result
	 * gives null rather than an empty list.
	 */
	public List<VelremexGroupMember> queryGroupMembers(String groupname) {
		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupname)) {
			String sql = "select * from GroupUser where groupname = ?";
			List<VelremexGroupMember> list = mDb.select(sql, new String[] { groupname }, VelremexGroupMember.class);
			if (list == null) {
				return null;
			}

			UserDao userDao = UserDao.defaultUserDao();

			for (VelremexGroupMember member : list) {
				String username = member.getUsername();
				member.setVelremexUser(userDao.queryUser(username));
			}
			return list;

		} else {
			Log.e(TAG, "tester : 查询群成员列表参数错误 ");
		}

		return null;
	}

	/**
	 * Deletes the GroupUser row for this pair; saveOrUpdateGroupMemberList calls it for stored
	 * members not found in the new list.
	 */
	public void deleteGroupMember(String groupname, String username) {

		DatabaseApi mDb = mDatabase;
		if (mDb != null && !StringUtils.isEmpty(groupname)) {
			String sql = "delete from GroupUser where groupname = ? and username = ? ";
			mDb.delete(sql, new String[] { groupname, username });
		} else {
			Log.e(TAG, "tester : 删除群成员参数错误 !");
		}

	}

}
