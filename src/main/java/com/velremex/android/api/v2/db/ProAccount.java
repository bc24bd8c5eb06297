package com.velremex.android.api.v2.db;

/**
 * One remembered account, built by PropertiesManager.getAccountList from the user's Properties
 * rows (keys username, password, login_state, remember); userid is the rows' owner.
 */
public class ProAccount {

	private String userid;
	private String username;
	private String password;
	private String loginState;
	private String remember;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginState() {
		return loginState;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public String getRemember() {
		return remember;
	}

	public void setRemember(String remember) {
		this.remember = remember;
	}
}
