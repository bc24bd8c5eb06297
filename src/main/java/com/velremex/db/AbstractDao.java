package com.velremex.db;

import android.content.Context;

import com.velremex.utils.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * Base of the DAOs on the logged-in account's own database, named after its account (set by
 * DaoUpdate.setCurrentDb at login, cleared at logout).
 */
public abstract class AbstractDao<T> {

	private static String mCurrentDb;

	/**
	 * Names the database of the account now logged in; null or "" means none.
	 */
	public static void setCurrentDb(String name) {
		mCurrentDb = name;
	}

	/**
	 * The name of the current account's database (its account number), or null/"" for none.
	 */
	protected static String getCurrentDb() {
		return mCurrentDb;
	}

	/**
	 * The current account's database, with the tables of onOpen made; null when no account is
	 * logged in.
	 */
	protected final IAccessDatabase openCurrentDb() {
		String name = mCurrentDb;
		FrameworkFacade facade = FrameworkFacade.getFrameworkFacade();
		if (StringUtils.isEmpty(name) || facade == null) {
			return null;
		}
		IAccessDatabase db = facade.openDatabaseByName(name, Context.MODE_PRIVATE);
		onOpen(db);
		return db;
	}

	/**
	 * Called on each open of the current database, which changes with the account: a DAO makes
	 * its tables here (they are made only if missing). By default the table of the DAO's row type,
	 * its type argument (UserDao's UserInfo).
	 */
	protected void onOpen(IAccessDatabase db) {
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type row = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (row instanceof Class) {
				db.createTable((Class<?>) row);
			}
		}
	}

	/**
	 * The first row of a count query as texts; null when no database is open or no row came back.
	 */
	protected final String[] count(String sql, String[] params) {
		IAccessDatabase db = openCurrentDb();
		return db == null ? null : db.queryRow(sql, params);
	}

	public int insert(T bean) {
		IAccessDatabase db = openCurrentDb();
		return (db != null && bean != null) ? db.saveObject(bean) : -1;
	}

	public int update(T bean) {
		IAccessDatabase db = openCurrentDb();
		return (db != null && bean != null) ? db.updateObject(bean) : -1;
	}
}
