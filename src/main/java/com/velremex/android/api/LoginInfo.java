package com.velremex.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account a login runs with, and after it the session the server gave it.
 */
public class LoginInfo {

	private String username;
	private String password;
	private String session;
	private String clientversion;
	private String logintype;
	// Flags the screens pass along with the account; nothing in the login reads them.
	private boolean rememberAccount;
	private boolean rememberPassword;

	public LoginInfo() {
	}

	public LoginInfo(String username, String password, boolean rememberAccount,
			boolean rememberPassword) {
		this.username = username;
		this.password = password;
		this.rememberAccount = rememberAccount;
		this.rememberPassword = rememberPassword;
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

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getClientversion() {
		return clientversion;
	}

	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	/**
	 * The login form: the account and password, with the client version and login type when set.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("username", username);
		map.put("password", password);
		if (clientversion != null) {
			map.put("clientversion", clientversion);
		}
		if (logintype != null) {
			map.put("logintype", logintype);
		}
		return map;
	}
}
