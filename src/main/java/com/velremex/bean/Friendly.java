/*
 * Holds a friend's profile fields, stored through the column annotations, and supplies the key
 * used for sorting. Fields without a getter, such as age, are still annotated as columns.
 */
package com.velremex.bean;

import com.velremex.compare.IChineseComparator;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A friend (or any user shown as one), stored in the Friendly table by numberid. Sorted by
 * nickname.
 */
@Table(TableName = "Friendly")
public class Friendly implements Serializable, IChineseComparator {

	/**
	 * A DEFINE key, so the value comes from setNumberid and must be set before the object is
	 * stored.
	 */
	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
	@ColumnInt
	private int numberid;
	@ColumnString(length = 64)
	private String username;
	@ColumnString(length = 64)
	private String nickname;
	@ColumnString(length = 512)
	private String icon;
	@ColumnString(length = 8)
	private String sex;
	@ColumnString(length = 256)
	private String signature;
	@ColumnInt
	private int age;

	public int getNumberid() {
		return numberid;
	}

	public void setNumberid(int numberid) {
		this.numberid = numberid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public String getChineseName() {
		// A missing nickname falls back to the number as text, so the key is never null: numberid
		// 1024 with no nickname gives "1024".
		return nickname != null ? nickname : String.valueOf(numberid);
	}
}
