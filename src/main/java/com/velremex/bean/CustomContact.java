package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A frequent contact of the user (name and phone), stored in the CustomContact table once, keyed by
 * sid, the server's id. check marks it picked on a list screen and is not stored. Two are equal with
 * the same name and phone (a journey's contacts come without sid).
 */
@Table(TableName = "CustomContact")
public class CustomContact implements Serializable {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
	@ColumnInt
	private int sid;
	@ColumnString(length = 64)
	private String username;
	@ColumnString(length = 32)
	private String userPhone;
	private boolean check;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CustomContact && String.valueOf(username).equals(String.valueOf(((CustomContact) o).username))
				&& String.valueOf(userPhone).equals(String.valueOf(((CustomContact) o).userPhone));
	}

	@Override
	public int hashCode() {
		return String.valueOf(username).hashCode() * 31 + String.valueOf(userPhone).hashCode();
	}
}
