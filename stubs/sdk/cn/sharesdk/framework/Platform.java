/*
 * Stand-in for ShareSDK: one sign-in and share service (Sina Weibo, QZone, WeChat, ...). Each
 * call answers its listener, posted to the main thread. authorize() and showUser() answer
 * complete, with the account put in getDb(), when the Java system property
 * velremex.share.account names one (its user id; velremex.share.name gives its nickname,
 * default the user id); otherwise they answer cancelled. share() always answers cancelled.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 2;
	private static final int ACTION_SHARE = 3;

	public static final int SHARE_WEBPAGE = 4;

	/** Lifetime, in seconds, of the token a sign-in hands out. */
	private static final long TOKEN_LIFETIME = 7200;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	/** Signs in if needed and answers with the user's profile; account null means this user. */
	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		answer(ACTION_SHARE, null);
	}

	private void signIn(int action) {
		String account = System.getProperty("velremex.share.account");
		if (account == null || account.length() == 0) {
			answer(action, null);
			return;
		}
		String nickname = System.getProperty("velremex.share.name", account);
		db.putUserId(account);
		db.putUserName(nickname);
		db.putToken(UUID.randomUUID().toString());
		db.putExpiresIn(TOKEN_LIFETIME);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", account);
		res.put("nickname", nickname);
		answer(action, res);
	}

	/** Completes with res, or cancels when res is null. */
	private void answer(final int action, final HashMap<String, Object> res) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (res == null) {
					listener.onCancel(Platform.this, action);
				} else {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What to share: text, link, title and image. */
	public static class ShareParams {
		public String text;
		public String imagePath;
		private String title;
		private String titleUrl;
		private String url;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
