package com.velremex.android.api;

/**
 * The account and session key the server gives a QQ or Sina sign-in.
 */
public class AuthorizeInfo {

	/** Platform types of a third-party sign-in, as the server names them. */
	public static final String TYPE_QQ = "qq";
	public static final String TYPE_XINLANG = "sina";

	private String account;
	private String key;
	private String nickName;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
