package com.velremex.android.im;

/**
 * The session the IM server hands out after login: the account's openid and its access token
 * for the web API.
 */
public final class AuthData {

	private String openid;
	private String accesstoken;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
}
