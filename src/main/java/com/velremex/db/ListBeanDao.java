package com.velremex.db;

import com.velremex.bean.ListBeans;

import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * Cached pages of list answers, by list name and page, in the default database.
 */
public final class ListBeanDao extends DefaultDao<ListBeans> {

	private static ListBeanDao _instance;

	private ListBeanDao() {
		mDb.createTable(ListBeans.class);
	}

	public static ListBeanDao defaultDao() {
		if (_instance == null) {
			_instance = new ListBeanDao();
		}
		return _instance;
	}

	/**
	 * Keeps json as page pageIndex of the list key, replacing the page stored before.
	 */
	public void insertList(String key, String json, int pageIndex) {
		deleteList(key, pageIndex);
		ListBeans bean = new ListBeans();
		bean.setListKey(key);
		bean.setPageIndex(pageIndex);
		bean.setJson(json);
		mDb.saveObject(bean);
	}

	public void deleteList(String key, int pageIndex) {
		mDb.execute("delete from ListBeans where listKey = ? and pageIndex = ?",
				SQLiteParamUtils.toParamemter(key, pageIndex));
	}

	/**
	 * The stored page, or null when there is none.
	 */
	public ListBeans queryList(String key, int pageIndex) {
		return mDb.queryObject("select * from ListBeans where listKey = ? and pageIndex = ?",
				SQLiteParamUtils.toParamemter(key, pageIndex), ListBeans.class);
	}
}
