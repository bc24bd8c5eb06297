package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A reminder text of the user (title and content), stored in the CustomText table; sid is the
 * server's id. check marks it picked on a list screen and is not stored. Two are equal with the
 * same title and content (a journey's texts come without sid).
 */
@Table(TableName = "CustomText")
public class CustomText implements Serializable {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
	@ColumnInt
	private int id;
	@ColumnInt
	private int sid;
	@ColumnString(length = 64)
	private String title;
	@ColumnText
	private String content;
	private boolean check;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CustomText && String.valueOf(title).equals(String.valueOf(((CustomText) o).title))
				&& String.valueOf(content).equals(String.valueOf(((CustomText) o).content));
	}

	@Override
	public int hashCode() {
		return String.valueOf(title).hashCode() * 31 + String.valueOf(content).hashCode();
	}
}
