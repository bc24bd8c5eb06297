/*
 * Maps a row of the VelremexGroupMember table, which GroupDao.onOpen creates in the logged-in
 * account's database on every open; GroupDao.queryGroupMember reads a member back by groupid and
 * userid together.
 */
package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A member of a group, stored in the VelremexGroupMember table, one row per groupid and userid.
 */
@Table(TableName = "VelremexGroupMember")
public class VelremexGroupMember implements Serializable {

	/**
	 * Assigned by the database when a row is saved; it has no accessor, so callers find members by
	 * groupid and userid instead.
	 */
	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
	@ColumnInt
	private int id;
	@ColumnInt
	private int groupid;
	@ColumnInt
	private int userid;
	/**
	 * The lengths are the declared column sizes given to the framework that makes the table.
	 */
	@ColumnString(length = 64)
	private String nickname;
	@ColumnString(length = 512)
	private String icon;
	/**
	 * Sex is stored as text of up to 8 characters, not as a number.
	 */
	@ColumnString(length = 8)
	private String sex;
	@ColumnString(length = 256)
	private String signature;
	@ColumnInt
	private int age;
	/** The member's rights in the group. */
	@ColumnInt
	private int limits;
	@ColumnInt
	private int role;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getLimits() {
		return limits;
	}

	public void setLimits(int limits) {
		this.limits = limits;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
