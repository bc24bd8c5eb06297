package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A frequent contact of the user (name and phone), stored in the CustomContact table; sid is the
 * server's id. check marks it picked on a list screen and is not stored.
 */
@Table(TableName = "CustomContact")
public class CustomContact implements Serializable {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
	@ColumnInt
	private int id;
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
}
