/*
 * Lazily created singleton DAO for the Friendly table, scoped to the logged-in account. Queries
 * and deletes filter by an owner taken from IMAuthorizationData, while addFriend and updateFriend
 * rely on the owner already set on the Friendly. The detail methods attach each friend's
 * VelremexUser, loaded from UserDao by username. Single-row lookups return null when no row
 * matches.
 */
package com.velremex.android.api.v2.im.local;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.lib.db.DatabaseApi;
import com.velremex.android.lib.db.common.StringUtils;

import java.util.List;

public final class IMFriendsDao extends AbstractDao {

	/**
	 * Created by the first defaultFriendsDao call and reused afterwards.
	 */
	private static IMFriendsDao _instance;

	private IMFriendsDao() {
	}

	public static IMFriendsDao defaultFriendsDao() {
		if (_instance == null) {
			_instance = new IMFriendsDao();
		}
		return _instance;
	}

	/**
	 * 添加一个好友
	 */
	public boolean addFriend(Friendly friend) {
		// fullCheck rejects a null friend, owner or username before any database call, returning
		// false.
		if (!fullCheck(friend)) {
			return false;
		}
		return mDatabase.save(friend);
	}

	/**
	 * 删除一个好友
	 */
	public boolean deleteFriend(String friendid) {
		boolean result = false;
		if (!StringUtils.isEmpty(friendid)) {
			// Only the current account's row is deleted; an empty id returns false without
			// touching the database.
			String owner = IMAuthorizationData.getUsername();
			String sql = "delete from Friendly where username = ? and owner = ?";
			String[] params = new String[] { friendid, owner };
			result = mDatabase.delete(sql, params);
		}
		return result;
	}

	/**
	 * 更新好友信息
	 */
	public boolean updateFriend(Friendly friend) {
		if (!fullCheck(friend)) {
			return false;
		}

		return mDatabase.update(friend);
	}

	/**
	 * Returns null when there is no friend row; otherwise the attached user from UserDao may
	 * itself be null.
	 */
	public Friendly queryFriendlyDetail(String friendid) {
		Friendly friend;

		friend = queryFriendly(friendid);

		if (friend == null) {
			return null;
		}

		UserDao userDao = UserDao.defaultUserDao();

		friend.setVelremexUser(userDao.queryUser(friend.getUsername()));

		return friend;
	}

	/**
	 * 查询好友信息，可能有空值
	 */
	public Friendly queryFriendly(String friendid) {
		if (StringUtils.isEmpty(friendid))
			return null;

		String sql = "select * from Friendly where username = ? and owner = ?";

		String owner = IMAuthorizationData.getUsername();
		String[] params = new String[] { friendid, owner };

		// If several rows match, the first one returned by the database is used.
		List<Friendly> result = mDatabase.select(sql, params, Friendly.class);
		if (result == null || result.isEmpty()) {
			return null;
		}

		return result.get(0);
	}

	public List<Friendly> getAllFriend() {
		String owner = IMAuthorizationData.getUsername();

		String sql = "select * from Friendly where owner = ?";

		String params[] = new String[] { owner };

		return mDatabase.select(sql, params, Friendly.class);
	}

	/**
	 * 查询一个TotooleUser信息，并不会更新。
	 */
	public VelremexUser getVelremexUser(String friendid) {
		String owner = IMAuthorizationData.getUsername();
		// The join returns a user only when a Friendly row of the current owner links to it, so a
		// stored user who is not a friend yields null.
		String sql = "select a.* from UserInfo a, Friendly b where a.username = b.username and b.owner = ? and a.username = ?";
		List<VelremexUser> friends = mDatabase.select(sql, new String[] { owner, friendid }, VelremexUser.class);
		return friends == null || friends.isEmpty() ? null : friends.get(0);
	}

	/**
	 * Unlike getAllFriend, this attaches each friend's VelremexUser, costing one UserDao query per
	 * row; an empty result stays an empty list.
	 */
	public List<Friendly> queryFriendly() {
		String owner = IMAuthorizationData.getUsername();
		String sql = "select * from Friendly where owner = ?";

		List<Friendly> list = mDatabase.select(sql, new String[] { owner }, Friendly.class);
		if (list == null)
			return null;

		UserDao userDao = UserDao.defaultUserDao();

		for (Friendly f : list) {
			f.setVelremexUser(userDao.queryUser(f.getUsername()));
		}
		return list;
	}

	public boolean clear() {
		String owner = IMAuthorizationData.getUsername();
		String clear = "delete from Friendly where owner = ?";
		String[] params = new String[] { owner };
		return mDatabase.delete(clear, params);
	}

	private boolean fullCheck(Friendly friend) {
		return friend != null && friend.getOwner() != null && friend.getUsername() != null;
	}

	/**
	 * 查看一个用户是否已经是好友
	 */
	public boolean isFriends(String userid) {
		boolean result = false;

		if (userid != null) {

			// The owner here comes from getLoginInfo() rather than the getUsername() used by the
			// other methods.
			String owner = IMAuthorizationData.getLoginInfo().getUsername();

			String isfriends = "select * from Friendly where username = ? and owner = ?";

			List<Friendly> friend = mDatabase.select(isfriends, new String[] { userid, owner }, Friendly.class);

			if ((friend != null) && !friend.isEmpty()) {
				result = true;
			}
		}

		return result;
	}

	public void updateFriendlyRemark(String username, String remark) {
		DatabaseApi mDb = mDatabase;
		// An empty username or remark leaves the row unchanged, as does a username with no friend
		// row.
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(remark)) {
			Friendly friend = queryFriendly(username);
			if (friend != null) {
				friend.setRemark(remark);
				mDb.update(friend);
			}
		}
	}

}
