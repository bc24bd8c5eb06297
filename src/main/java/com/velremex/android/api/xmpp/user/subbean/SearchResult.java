package com.velremex.android.api.xmpp.user.subbean;

/**
 * One row of a user search: account (user name), nickname and email.
 */
public class SearchResult {

	private String account;

	private String nickname;

	private String email;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
