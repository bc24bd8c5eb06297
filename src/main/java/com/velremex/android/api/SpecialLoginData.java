package com.velremex.android.api;

/**
 * What a third-party sign-in (QQ, Sina) hands to the IM login: the platform type, the account and
 * openid, its access token with its lifetime, and the client version.
 */
public class SpecialLoginData {

	private final String type;
	private final String account;
	private final String openid;
	private final String accesstoken;
	private final long expiresin;
	private final String version;

	public SpecialLoginData(String type, String account, String openid,
			String accesstoken, long expiresin, String version) {
		this.type = type;
		this.account = account;
		this.openid = openid;
		this.accesstoken = accesstoken;
		this.expiresin = expiresin;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public String getAccount() {
		return account;
	}

	public String getOpenid() {
		return openid;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public long getExpiresin() {
		return expiresin;
	}

	public String getVersion() {
		return version;
	}
}
