package com.velremex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A user's profile, stored in the UserInfo table by numberid with the detail answer it was parsed
 * from (json) and its icon. The other fields are read back by parsing json again.
 */
@Table(TableName = "UserInfo")
public class VelremexUser implements Serializable {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
	@ColumnInt
	private int numberid;
	@ColumnText
	private String json;
	@ColumnString(length = 512)
	private String icon;
	private String username;
	private String nickname;
	private String sex;
	private String signature;
	private int age;
	private Date birthday;
	/** Whether the account still has the password it was given (third-party sign-in). */
	private boolean initPasswd;
	private final List<ImageBean> photos = new ArrayList<ImageBean>();

	public int getNumberid() {
		return numberid;
	}

	public void setNumberid(int numberid) {
		this.numberid = numberid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public boolean isInitPasswd() {
		return initPasswd;
	}

	public void setInitPasswd(boolean initPasswd) {
		this.initPasswd = initPasswd;
	}

	public List<ImageBean> getPhotos() {
		return photos;
	}

	/**
	 * Null images are skipped.
	 */
	public void addImageBean(ImageBean image) {
		if (image != null) {
			photos.add(image);
		}
	}
}
