package com.velremex.bean;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A cached page of a list answer: the server's text (json) of page pageIndex of the list named
 * listKey, stored in the ListBeans table.
 */
@Table(TableName = "ListBeans")
public class ListBeans {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
	@ColumnInt
	private int id;
	@ColumnString(length = 64)
	private String listKey;
	@ColumnInt
	private int pageIndex;
	@ColumnText
	private String json;

	public void setListKey(String listKey) {
		this.listKey = listKey;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
