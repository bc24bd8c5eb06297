/*
 * Stand-in for ShareSDK: the account a Platform is signed in with (user, token, expiry), kept
 * in memory.
 */
package cn.sharesdk.framework;

/**
 * removeAccount nulls every user and token field and zeroes the expiry, leaving only the platform
 * name set.
 */
public class PlatformDb {

	private final String platformName;
	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;
	private String token;
	private String tokenSecret;
	private long expiresIn;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void putUserId(String userId) {
		this.userId = userId;
	}

	public void putToken(String token) {
		this.token = token;
	}

	public void putTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public void putExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	void putUserName(String userName) {
		this.userName = userName;
	}

	void removeAccount() {
		userId = null;
		userName = null;
		userIcon = null;
		userGender = null;
		token = null;
		tokenSecret = null;
		expiresIn = 0;
	}
}
