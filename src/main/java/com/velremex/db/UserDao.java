/*
 * Stores the current user's profile, custom contacts and custom texts in the database returned by
 * the inherited openCurrentDb(), which may be null. Every method checks for that and then does
 * nothing or returns null or -1. saveOrUpdate looks up the raw stored row by numberid to choose
 * the inherited insert or update, while the public queryUser parses the stored JSON for callers.
 */
package com.velremex.db;

import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.parser.VelremexUserParser;
import com.velremex.utils.StringUtils;

import java.util.List;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.core.SQLiteParamUtils;

public final class UserDao extends AbstractDao<VelremexUser> {

	/**
	 * Built lazily by defaultDao() and reused after that.
	 */
	private static UserDao _instance = null;

	private UserDao() {
		// Tables are created only here, so creation is skipped for this instance when
		// openCurrentDb() returns null at construction.
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.createTable(VelremexUser.class);
			db.createTable(CustomContact.class);
			db.createTable(CustomText.class);
		}
	}
	
	public <T> int insertObject(T bean) {
		IAccessDatabase db = openCurrentDb();
		// Returns -1 when either the database or the bean is null.
		return (db != null && bean != null) ? db.saveObject(bean) : -1;
	}

	public List<CustomContact> queryAllCustomContact() {
		IAccessDatabase db = openCurrentDb();
		// Returns null, not an empty list, when no database is open.
		return db == null ? null : db.queryObjects("select * from CustomContact", CustomContact.class);
	}

	public List<CustomText> queryAllCustomText() {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null : db.queryObjects("select * from CustomText", CustomText.class);
	}

	public void removeCustomText(int sid) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.execute("delete from CustomText where sid = ?", SQLiteParamUtils.toParamemter(sid));
		}
	}

	/**
	 * Removes every row whose title and content both match; a null argument makes the call a
	 * no-op.
	 */
	public void removeCustomText(String subject, String content) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && (subject != null) && (content != null)) {
			db.execute("delete from CustomText where title = ? and content = ?", SQLiteParamUtils.toParamemter(subject, content));
		}
	}
	
	public void udpateCustomText(int sid,String title,String content){
		// sid must be positive and both texts non-empty; otherwise nothing is written.
		if (sid > 0 && !StringUtils.isEmpty(title) && !StringUtils.isEmpty(content)) {
			IAccessDatabase db = openCurrentDb();
			if (db != null) {
				db.execute("update CustomText set title = ? , content = ? where sid = ?", SQLiteParamUtils.toParamemter(title,content,sid));
			}
		}
	}

	public void removeCustomContact(int contactId) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.execute("delete from CustomContact where sid = ?", SQLiteParamUtils.toParamemter(contactId));
		}
	}
	
	public void removeCustomContact(String name,String phone){
		IAccessDatabase db = openCurrentDb();
		if (db != null && name != null && phone != null) {
			db.execute("delete from CustomContact where username = ? and userPhone = ?", SQLiteParamUtils.toParamemter(name,phone));
		}
	}

	public static UserDao defaultDao() {
		if (_instance == null) {
			_instance = new UserDao();
		}
		return _instance;
	}

	public void saveOrUpdate(VelremexUser user) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && user != null) {
			// Uses parser=false because only the existence of the raw row matters here, so the
			// JSON is not parsed. Example: numberid 7 with no stored row goes to insert, and an
			// existing row goes to update.
			VelremexUser storeUser = queryUser(user.getNumberid(), false);
			if (storeUser == null) {
				insert(user);
			} else {
				update(user);
			}
		}
	}

	public VelremexUser queryUser(int numberid) {
		return queryUser(numberid, true);
	}

	/**
	 * With parser=true the result is rebuilt from the stored JSON; with false it is the row as
	 * mapped. The result is null when there is no database or no row.
	 */
	private VelremexUser queryUser(int numberid, boolean parser) {
		VelremexUser user = null;
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			VelremexUser storeUser = db.queryObject("select * from UserInfo where numberid = ?", SQLiteParamUtils.toParamemter(numberid), VelremexUser.class);
			if (storeUser != null) {
				user = parser ? VelremexUserParser.parserUserDetail(storeUser.getJson()) : storeUser;
			}
		}
		return user;
	}

	public void updateUserAvatar(int account, String iconUrl) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			// Only the icon column of the matching row is changed.
			db.execute("update UserInfo set icon = ? where numberid = ?", SQLiteParamUtils.toParamemter(iconUrl, account));
		}
	}
}
