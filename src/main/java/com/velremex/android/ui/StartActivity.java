/*
 * Splash screen that decides where the app goes on launch. It shows the user guide when the saved
 * guide version differs from the app version. Otherwise it runs a version check whose notUpdate
 * callback calls redirectTo. redirectTo waits so the logo stays up at least LOGO_TIME, then routes
 * to login, to the main screen, or to a background login. The result of that login arrives as a
 * message in the handler built by getHandler.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.exception.ApiException;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.api.v2.sync.BaseHandler;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.common.VelremexActivityManager;
import com.velremex.android.ui.base.LoginActivity;
import com.velremex.android.ui.navigation.UserGuideActivity;
import com.velremex.android.ui.version.VersionListener;
import com.velremex.android.ui.version.VersionManager;

public final class StartActivity extends ParentActivity {

	/**
	 * 开机画面为2秒
	 */
	static final int LOGO_TIME = 2000;

	/**
	 * 开始进入时间
	 */
	private long mEnterTime;

	/**
	 * username first holds the default account name, then is replaced by the username stored under
	 * that account. The handler uses its final value to clear the saved password.
	 */
	private String username, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		checkVersion();
	}
	
	/**
	 * The guide check comes first and returns after finish(), so mEnterTime and the version check
	 * are skipped when the guide is shown.
	 */
	private void checkVersion() {
		String savedVersion = VelremexPreferences.getPreferences().getString("_key_guide");
		String currentVersion = getVersion();
		if (!savedVersion.equals(currentVersion)) {// 如果保存的引导页版本与当前的不同，则显示引导页
			Intent intent = new Intent();
			intent.setClass(this, UserGuideActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		// Timing starts here, so LOGO_TIME counts from before the version check.
		mEnterTime = System.currentTimeMillis();
		// 检查版本
		VersionManager.initialize(mService.getVelremexWebApi().getUserAuthorizationApi());
		// Only notUpdate is overridden, so redirectTo runs only through that callback.
		VersionManager.checkVersion(this, new VersionListener() {
			
			@Override
			public void notUpdate() {
				redirectTo();
			}
		});
	}

	/**
	 * Required by View.OnClickListener from ParentActivity; clicks are ignored here.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's own key handling is skipped for every
		// key on this screen.
		return false;
	}

	private void goLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void goMainActivity() {
		VelremexActivityManager.enterMainActivity(this, true);
	}

	@Override
	protected VelremexHandler getHandler() {
		// ParentActivity.onCreate installs this before setContentView and checkVersion run here,
		// so mHandler is ready when redirectTo posts to it.
		return new VelremexHandler(this) {
			@Override
			public void doMessage(Message msg) {
				// Handles login results posted by loginByNormal. ACCOUNT_USER_PASSWORD_ERROR expects msg.obj to be an
				// ApiException.
				switch (msg.what) {
				case IMessageDefine.MSG_LOGIN_SUCCEED:// 登录成功
					goMainActivity();
					break;
				// UNKOWN_ERROR falls through to the login-failed case.
				case BaseHandler.UNKOWN_ERROR:
				case IMessageDefine.MSG_LOGIN_FAILED:// 账号在其他地方登录
					showText(R.string.login_state_failed);
					goLoginActivity();
					break;
				case ApiException.CLIENT_NETWORK_ERROR:// 系统登陆时，自动登陆失败
					goLoginActivity();
					break;
				case ApiException.ACCOUNT_USER_PASSWORD_ERROR:
					// Clearing the password saved under username makes the next start find it
					// empty and go to the login page instead of retrying.
					PropertiesManager.getInstance().set(username, "password", "");
					showText(((ApiException) msg.obj).getMessage());
					goLoginActivity();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 重定向目标地址，以及是否首次使用
	 */
	private void redirectTo() {
		final long stayTime = System.currentTimeMillis() - mEnterTime;
		// Example: if the version check took 500 ms the delay is 1500 ms. If it took 2300 ms the
		// delay is 50 ms, so the logo shows at least LOGO_TIME in total.
		final long mDelayShow = stayTime >= LOGO_TIME ? 50 : (LOGO_TIME - stayTime);// 最差的情况下也显示2秒
		mHandler.postDelayed(new Runnable() {// 延迟若干秒
					@Override
					public void run() {
						String useState = PropertiesManager.getInstance().get("app", "isUsed");
						boolean autoLogin = VelremexPreferences.getPreferences().getBoolean("auto_login");
						// Auto login needs both the isUsed flag and the auto_login preference;
						// otherwise the start is treated as first use and APP_FIRST is set.
						if (NumberUtils.toBoolean(useState)&&autoLogin) {// 非第一次进入
							username = PropertiesManager.getInstance().get("app", "default_account");
							if (StringUtils.isEmpty(username)) {
								goLoginActivity();// 非法的账号
							} else if (username.equals("passby")) {
								goLoginActivity();// 游客账号
							} else {
								// A true result leads to a fresh login with the stored
								// credentials; false goes straight to the main screen.
								boolean activeImToken = IMAuthorizationData.checkSession(username);// 检查会话
								if (activeImToken) {// 需要重新登录
									username = PropertiesManager.getInstance().get(username, "username");
									password = PropertiesManager.getInstance().get(username, "password");
									if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
										goLoginActivity();// 为空则跳到登陆页面
									} else {
										IMAuthorizationProxy proxy = IMAuthorizationProxy.getAuthorizationProxy();
										LoginInfo info = new LoginInfo(username, password, true, false);
										info.setClientversion(getVersion());
										info.setLogintype("0");
										// The login result comes back to mHandler as a message and
										// is handled in getHandler.
										proxy.loginByNormal(info, false, mHandler);
									}
								} else {
									goMainActivity();// 会话有效
								}
							}
						} else {// 第一次进入
							GlobalConstants.APP_FIRST = true;
							goLoginActivity();
						}
					}
				}, mDelayShow);
	}
}
