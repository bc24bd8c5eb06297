package com.velremex.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A new account: by e-mail with a password, or by phone with the verify code sent to it.
 */
public class RegistrationInfo {

	private final String username;
	private final String code;
	private final String password;

	public RegistrationInfo(String username, String password) {
		this(username, null, password);
	}

	public RegistrationInfo(String username, String code, String password) {
		this.username = username;
		this.code = code;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The registration form; code is sent only when there is one.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("username", username);
		map.put("password", password);
		if (code != null) {
			map.put("code", code);
		}
		return map;
	}
}
