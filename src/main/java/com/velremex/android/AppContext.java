/*
 * Sets up the process-wide singleton at launch and runs a retrying auto-login loop. onCreate
 * builds the handler, then sets up preferences, the image framework, the database upgrade, the
 * request user agent and the saved session, and finally starts AppService. postAutoLogin arms the
 * loop by posting AUTOLOGING. The handler runs loginRunning, which logs in from the stored
 * auto-login type, account and password. Each XMPP error code posts AUTOLOGING again after TIMER
 * while mRunAutoLogin stays true, and closeAutoLogin ends the loop at its next tick. The login and
 * logout broadcasts let other components refresh or clear their data.
 */
package com.velremex.android;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.LocalUser;
import com.velremex.config.VelremexConfig;
import com.velremex.db.LocalUserDao;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.PixelUtil;
import com.velremex.utils.StringUtils;
import com.velremex.web.BaseApi;

import org.zw.android.framework.cache.ImageDownloader;
import org.zw.android.framework.impl.FrameworkConfig;
import org.zw.android.framework.impl.FrameworkFacade;

/**
 * Application基础上下文
 * 
 */
public final class AppContext extends Application {

	private static AppContext _instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// All steps share one try, so a failure skips every later step, including setting
		// _instance and starting the service, and is only printed.
		try {
			// The handler is created first so that the steps below and the login calls can post to
			// it. The four login error codes below share one branch.
			mHandler = new AppHandler(this) {
				@Override
				public void disposeMessage(Message msg) {
					switch (msg.what) {
					case IMProxyImpl.MSG_XMPP_ERROR_OTHER:
					case IMProxyImpl.MSG_XMPP_ERROR_AUTHORIZED:
					case IMProxyImpl.MSG_XMPP_ERROR_OPENID:
					case IMProxyImpl.MSG_XMPP_ERROR_CONNECT:
						// The toast only appears while MainActivity is visible; the retry below is
						// scheduled either way.
						if (MainActivity.isVisible()) {
							showToast((String) msg.obj);
						}
						if (mRunAutoLogin) {
							// Removing before sending keeps at most one retry pending, however
							// many errors arrive.
							mHandler.removeMessages(AUTOLOGING);
							mHandler.sendEmptyMessageDelayed(AUTOLOGING, TIMER);
						}
						break;
					case AUTOLOGING:
						loginRunning();
						break;
					}
				}
			};
			VelremexPreferences.initVelremexPreferences(this); // 初始化用户信息保存到文件
			PixelUtil.initContext(AppContext.this); // 初始化像素
			FrameworkConfig cache = FrameworkConfig.defaultConfig(this);
			cache.setMaxWidth(720);
			cache.setMaxHeight(1280);
			cache.setCachePercent(0.3f);
			FrameworkFacade.create(cache); // 初始化Framework
			DaoUpdate.dbUpdate(AppContext.this); // 数据库升级...
			// With versionName 1.2, release 9 and model X, the agent ends in /1.2/Android/9/X; a
			// null versionName is concatenated as the text null.
			String userAgent = "travelshare.example/" + getPackageInfo().versionName;
			String sysVersion = "/" + Build.VERSION.RELEASE;
			String systemName = "/" + Build.MODEL;
			userAgent = userAgent + "/Android" + sysVersion + systemName;
			BaseApi.setUserAgent(userAgent);
			// Set only here, so getInstance returns null until onCreate gets this far.
			_instance = this;
			VelremexPreferences pf = VelremexPreferences.getPreferences();
			VelremexPreferences.isSoundOpen = pf.getBoolean("setting_sound", true);
			VelremexPreferences.isShakeOpen = pf.getBoolean("setting_shake", true);
			VelremexPreferences.isDownOpen = pf.getBoolean("setting_getimg", true);
			String openid = pf.getString("_key_login_openid");
			String token = pf.getString("_key_login_session");
			// Only a non-empty openid switches the user database, but the session is set with
			// whatever was stored, even when empty.
			if (!StringUtils.isEmpty(openid))
				DaoUpdate.setCurrentDb(openid);
			BaseApi.setSession(openid, token);
			
			ImageDownloader.State state = VelremexPreferences.isDownOpen ? ImageDownloader.State.STATE_ON
					: ImageDownloader.State.STATE_OFF;
			FrameworkFacade.getFrameworkFacade().getBitmapDownloader().setState(state);
			SDKInitializer.initialize(AppContext.this);
			Intent intent = new Intent();
			intent.setClass(_instance, AppService.class);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static AppContext getInstance() {
		return _instance;
	}

	/** 登陆成功时调用，刷新数据 */
	public void sendLoginSuccess() {
		Intent intent = new Intent("action_login_success");
		sendAction(intent);
	}

	/** 登出时调用，清空占用数据 */
	public void sendLogoutSuccess() {
		Intent intent = new Intent("action_logout_success");
		sendAction(intent);
	}

	public void sendAction(String action) {
		Intent intent = new Intent(action);
		sendAction(intent);
	}

	public void sendAction(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * 获取App安装包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		// Never returns null: a failed lookup yields an empty PackageInfo whose fields are unset.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	public final String getVersion() {
		return AppVersionManager.getVersionName(this).versionName;
	}

	/**
	 * Posts to the handler so that callers on any thread get the toast on the handler's thread;
	 * the toast uses _instance, so onCreate must already have set it.
	 */
	public void showToast(final String txt) {
		mHandler.post(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(_instance, txt, Toast.LENGTH_SHORT).show();
			}
		});
	
	}

	public AppHandler getAppHandler() {
		return mHandler;
	}

	private AppHandler mHandler;
	static final int AUTOLOGING = 0x0FFF0001;
	/**
	 * Retry delay after a login error: 20 * 1000 = 20000 ms.
	 */
	static final int TIMER = 20 * 1000;
	private boolean mSendBroadcas;

	/**
	 * True only when type, account and password are all non-empty; missing preferences give false.
	 */
	private boolean checkAccount() {
		boolean result = false;
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		if (pf != null) {
			String type = pf.getString("_key_auto_login_type");
			String uname = pf.getString("_key_auto_login_account");
			String pwd = pf.getString("_key_auto_login_pwd");
			if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(uname) && !StringUtils.isEmpty(pwd)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 
	 * <br/>
	 * 自动登陆.如果登陆失败,则自动启动登陆引擎
	 * <br/>
	 * 登陆引擎默认启动后,只能通过相关方式注销登陆.
	 * 
	 * @param sendBroadcas
	 */
	public void postAutoLogin(boolean sendBroadcas) {
		// The first attempt runs 200 ms later and replaces any retry already pending; the
		// broadcast flag is kept for attempts that run later.
		mSendBroadcas = sendBroadcas;
		mRunAutoLogin = true;
		mHandler.removeMessages(AUTOLOGING);
		mHandler.sendEmptyMessageDelayed(AUTOLOGING, 200);
	}

	/**
	 * 关闭自动登陆引擎
	 */
	public void closeAutoLogin() {
		// Only clears the flag: a pending AUTOLOGING still fires, but loginRunning then does
		// nothing, and errors stop scheduling retries.
		mRunAutoLogin = false;
	}

	private boolean mRunAutoLogin;

	/**
	 * Skips the attempt when the loop is off, when the stored account is incomplete, or when the
	 * IM component is already authenticated.
	 */
	private void loginRunning() {
		if (mRunAutoLogin) {
			// 检测账号
			if (checkAccount()) {
				// 检测登陆状态
				if (!IMProxyImpl.defaultComponent().isAuthenticated()) {
					autoLogin(mSendBroadcas);
				}
			}
		}
	}

	/**
	 * Re-reads the credentials because they may change between the check and the attempt. The type
	 * picks the login path. mHandler is passed to both login calls; its XMPP error cases are what
	 * schedule the next attempt.
	 */
	private void autoLogin(boolean sendBroadcast) {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		if (pf != null) {
			String type = pf.getString("_key_auto_login_type");
			String uname = pf.getString("_key_auto_login_account");
			String pwd = pf.getString("_key_auto_login_pwd");
			if (StringUtils.isEmpty(type) || StringUtils.isEmpty(uname) || StringUtils.isEmpty(pwd)) {
				// 账号异常，不登陆
				return;
			}
			if (!IMProxyImpl.defaultComponent().isAuthenticated()) {
				if (VelremexConfig.DEBUG) {
					System.out.println("devuser >> autologin ------->uname:" + uname);
				}
				if (type.equals("1")) {
					// 第三方登录
					LocalUser user = LocalUserDao.defaultDao().queryUser(uname);
					if (user == null) {
						// Without a locally cached profile the third-party login cannot be
						// rebuilt, so the stored session and auto-login data are reset, as for an
						// unknown type.
						IMProxyImpl.resetSession();
						IMProxyImpl.resetAutoLogin();
					} else {
						IMProxyImpl.defaultComponent().loginSpecial(user.getOtherType(), user.getOtherUserid(),
								user.getOtherUserid(), user.getOtherNickname(), user.getOtherIcon(),
								user.getOtherGender(), sendBroadcast, mHandler);
					}

				} else if (type.equals("0")) {
					// 本站登录
					IMProxyImpl.defaultComponent().login(uname, pwd, sendBroadcast, mHandler);
				} else {
					IMProxyImpl.resetSession();
					IMProxyImpl.resetAutoLogin();
				}
			}
		}
	}
}
