/*
 * Runs the XMPP login and logout lifecycle of one process-wide IM client and hands out the friend,
 * group and message helpers built for each login. Login requests run on a new thread that calls
 * the synchronized connectAndLogin. That method resolves the server, rebuilds the User and its
 * helpers, connects, installs handlers, logs in, fetches an openid to use as the session, and
 * stores it through IMAuthorizationData before reporting through the callback. logout clears the
 * same state on its own thread under the same lock, so it waits for any login that is running.
 * initBaseData copies the logged-in user's roster and groups into the local database.
 */
package com.velremex.android.api.v2.im;

import android.content.Context;
import android.util.Log;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.Friendly;
import com.velremex.android.api.IMServer;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.SpecialLoginData;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.handler.VelremexHandlerManagerImp;
import com.velremex.android.api.v2.im.utils.VelremexLogger;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.api.v2.web.service.UserComponent;
import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.UserOpenidIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandlerManager;
import com.velremex.android.api.xmpp.user.LoginResult;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.SynchronizedPacketSender;
import com.velremex.android.lib.db.DatabaseApi;
import com.velremex.android.ui.version.VersionManager;
import com.velremex.speciallogin.SpeicialLogin;
import com.velremex.speciallogin.VelremexLogin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public final class IMAuthorizationProxy implements IMVelremexApi, ImManager {

	static final String TAG = "IMAuthorizationProxy";

	/**
	 * Created once by initAuthorization; later calls reuse it and ignore their context.
	 */
	private static IMAuthorizationProxy _instance;

	private Context mContext;

	private User instantUser;
	private VelremexHandlerManager imHandlerManager;

	private IMFriendlyApi friendlyOperations;
	private IMGroupApi groupOperations;
	private IMMessageApi messageOperations;

	/**
	 * Server for the current login, set by loadServerList or read back from preferences.
	 */
	private String			mHost;
	private int			mPort;

	// 数据库操作接口
	private DatabaseApi databaseApi;

	/**
	 * Set while connectAndLogin runs and cleared in its finally block; resetAllClient also clears
	 * it.
	 */
	private boolean isLoginning;

	/**
	 * One provider for the proxy's whole lifetime, attached to each new User during login.
	 */
	private XMPPMessageProvider dataProvider;

	private IMAuthorizationProxy(Context context) {
		this.mContext = context;
		this.databaseApi = DatabaseServiceFactory.defaultDatabase();
		this.isLoginning = false;
		dataProvider = new XMPPMessageProvider();
		dataProvider.setDatabaseApi(databaseApi);
	}

	public static IMAuthorizationProxy initAuthorization(Context context) {
		if (_instance == null) {
			_instance = new IMAuthorizationProxy(context);
		}
		return _instance;
	}

	/**
	 * Returns null until initAuthorization has run.
	 */
	public static IMAuthorizationProxy getAuthorizationProxy() {
		return _instance;
	}

	public void loginByDefaultUser() {
		loginByDefaultUser(null);
	}

	/**
	 * Credentials come from the last stored account and password, and the stealth flag is looked
	 * up for that account name; logintype is fixed to "0".
	 */
	public void loginByDefaultUser(VelremexHandler handler) {
		String uname = IMAuthorizationData.getUsername();
		String pwd = IMAuthorizationData.getPassword();
		boolean isStealth = IMAuthorizationData.getLoginState(uname);

		String version = VersionManager.versionName(mContext);
		final LoginInfo logininfo = new LoginInfo(uname, pwd, true, true);
		logininfo.setLogintype("0");
		logininfo.setClientversion(version);

		loginByNormal(logininfo, isStealth, handler);
	}

	/**
	 *
	 * 功能描述：启动自动登陆线程。防止网络阻塞
	 * @param logininfo
	 * @param isStealth
	 * @param handler
	 */
	public void loginByNormal(final LoginInfo logininfo,
			final boolean isStealth, final VelremexHandler handler) {
		// The login blocks on network I/O, so it runs on a new thread. The callback turns the
		// result code into a message on the task: any negative code means failure and any other
		// code means success.
		SyncTaskExecutor.executeTaskInNewThread(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				IMAuthorizationProxy.this.connectAndLogin(true, isStealth,
						false, logininfo, null, new IMAuthorizationCallback() {

							@Override
							public void onCallback(int code, String error) {
								if (code < 0) {
									sendMessage(IMessageDefine.MSG_LOGIN_FAILED);
								}
								else {
									sendMessage(IMessageDefine.MSG_LOGIN_SUCCEED);
								}

							}
						}, handler);
			}

		});

	}

	public void loginBySpecial(final SpecialLoginData logininfo,
			final VelremexHandler handler) {
		SyncTaskExecutor.executeTaskInNewThread(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// Special logins always reload the server list and log in stealthily;
				// connectAndLogin supplies the password argument itself.
				IMAuthorizationProxy.this.connectAndLogin(true, true, true,
						null, logininfo, new IMAuthorizationCallback() {

							@Override
							public void onCallback(int code, String error) {
								if (code < 0) {
									sendMessage(IMessageDefine.MSG_LOGIN_FAILED);
								}
								else {
									sendMessage(IMessageDefine.MSG_LOGIN_SUCCEED);
								}

							}
						}, handler);
			}

		});

	}

	/**
	 * Every outcome is reported through the callback, with a negative code for failure and 1 for
	 * success. Being synchronized, overlapping calls and logout's locked block run one at a time.
	 */
	public synchronized void connectAndLogin(boolean reLoad,
			boolean isStealth, boolean isSpecial, LoginInfo logininfo,
			SpecialLoginData specLogin, IMAuthorizationCallback callback,
			VelremexHandler handler) {
		if (this.isLoginning) {
			callback.onCallback(1, "login user is logined");
			return;
		}

		// 登陆参数
		String uname;
		String loginstr;

		if (!isSpecial) {
			if (logininfo == null) {
				Log.e(TAG, "tester : login LoginInfo is null");
				callback.onCallback(-1, "login LoginInfo is null");
				return;
			}

			uname = logininfo.getUsername();
			loginstr = logininfo.getPassword();
			if (StringUtils.isEmpty(uname) || StringUtils.isEmpty(loginstr)) {
				Log.e(TAG, "tester : login username or password is empty");
				callback.onCallback(-1, "login username or password is empty");
				return;
			}
		}
		else {
			if (specLogin == null) {
				Log.e(TAG, "tester : login LoginInfo is null");
				callback.onCallback(-1, "login LoginInfo is null");
				return;
			}

			uname = specLogin.getAccount();
			// Special logins use a fixed login string in place of a user password.
			loginstr = "123456";
		}

		// The "passby" account never logs in to IM, and this is reported as a failure.
		if (uname.equals("passby")) {
			Log.d(TAG, "tester: login : passby not login IM");
			callback.onCallback(-1, "passby not login IM");
			return;
		}

		// From here on, returns inside the try still pass through finally, which clears the flag.
		this.isLoginning = true;

		Log.d(TAG, "tester : 1. <<<<<<<<<<<<<<<<login>>>>>>>>>>>>>>>>");

		try {
			IMConnectionManager.preparedConnect();

			// With reLoad the server list is queried; otherwise the host and port last saved to
			// preferences are used.
			if (reLoad) {
				// 加载IM服务器列表
				loadServerList();
			}
			else {
				mHost = getHostName();
				mPort = getHostPort();
			}

			// check host and port.
			// 检查IM服务器地址信息
			if (StringUtils.isEmpty(mHost) || !(mPort > 0)) {
				Log.e(TAG, "tester : login host is error");
				callback.onCallback(-1, "login host is error");
				return;
			}

			// 检验当前IM对象是否已经登陆
			if (instantUser != null && instantUser.getConnection() != null
					&& instantUser.getConnection().isAuthenticated()) {
				Log.w(TAG, "tester : login user is logined");
				callback.onCallback(-1, "login user is logined");
				return;
			}

			// Clears in-memory credentials, then disconnects and drops the previous client before
			// a new User and its helpers are created for uname.
			IMAuthorizationData.reset();

			// reset all client instance
			resetAllClient();

			// create IM client instance
			initializeClienUser(uname, loginstr, handler);

			Log.d(TAG, "tester : 2. login start connect");

			long start = System.currentTimeMillis();

			boolean connect = instantUser.connect(mHost, mPort);

			if (!connect) {
				Log.e(TAG, "tester : login connect IM server failed");
				callback.onCallback(-1, "login connect IM server failed");
				return;
			}

			Log.d(TAG,
					"tester : 2. 连接耗时: " + (System.currentTimeMillis() - start));
			Connection.setConnecting(true);
			Connection.setConnectThreadTag(TAG);

			instantUser.setDataProvider(dataProvider);

			// Handlers are initialized with the new user before being copied into the array it
			// receives; the array order follows the map's value iteration.
			imHandlerManager.initialize(instantUser);
			Collection<com.velremex.android.api.xmpp.handler.VelremexHandler> handlers = imHandlerManager
					.getAllHandlers().values();
			Iterator<com.velremex.android.api.xmpp.handler.VelremexHandler> iterator = handlers.iterator();

			com.velremex.android.api.xmpp.handler.VelremexHandler[] imhandles = new com.velremex.android.api.xmpp.handler.VelremexHandler[handlers.size()];
			for (int i = 0; i < imhandles.length; i++) {
				imhandles[i] = iterator.next();
			}
			instantUser.setHanlder(imhandles);

			instantUser.baseinit();
			instantUser.setImageOper(imHandlerManager.getImageFileOper());

			// Special-login state and the web session are cleared, so no earlier session is used;
			// the new session is obtained only after login.
			VelremexLogin.getInstance().clear();

			// 清空会话
			VelremexWebApiImpl.defaultWebApi().setSession("");

			if (isSpecial) {
				SpeicialLogin.getInstance().init(specLogin.getType(),
						specLogin.getAccount(), specLogin.getOpenid(),
						specLogin.getAccesstoken(), specLogin.getExpiresin(),
						true);
				VelremexLogin.getInstance().setSpecial(true);
				VelremexLogin.getInstance().setVersion(specLogin.getVersion());

			}
			else {
				// 通用登陆，不使用第三方的openid
				VelremexLogin.getInstance().setVersion(
						logininfo.getClientversion());
			}

			start = System.currentTimeMillis();

			Log.d(TAG, "tester : 3. 登陆耗时: 开始登陆");

			boolean login = login(isStealth);

			Log.d(TAG,
					"tester : 3. 登陆耗时: " + (System.currentTimeMillis() - start));

			if (!login) {
				Log.e(TAG, "tester : login login failed");
				callback.onCallback(-1, "login login failed");

				// On login failure the connection is closed and the user dropped, so the next
				// attempt starts from nothing.
				instantUser.getConnection().disconnect();
				instantUser = null;
				Connection.setConnecting(false);

				return;
			}

			Connection.setConnecting(false);

			String session = null;

			// The openid returned for UserOpenidIQ serves as the session. An XMPPException leaves
			// it null, which leads to the failure branch below.
			try {
				UserOpenidIQ result = SynchronizedPacketSender
						.getSender(instantUser.getConnection())
						.send(new UserOpenidIQ(), "0");
				session = result.getOpenid();
			} catch (XMPPException e) {
				e.printStackTrace();
			}

			if (StringUtils.isEmpty(session)) {
				Log.e(TAG, "tester : login failed because session invaild");
				callback.onCallback(-1, "login failed because session invaild");

				instantUser.getConnection().disconnect();
				instantUser = null;
				return;
			}

			// The requested name is stored as logintype and the User's own username as account.
			IMAuthorizationData.saveLoginInfo(uname, instantUser.getUsername(),
					loginstr, session);

			Log.d(TAG, "tester : 3. login sucessed");
			callback.onCallback(1, "login sucessed");

		} catch (Exception e) {
			// Any other exception is reported as a generic failure with code -1.
			e.printStackTrace();
			callback.onCallback(-1, "login failed");
		} finally {
			this.isLoginning = false;
		}

	}

	/**
	 *
	 * 功能描述：登陆
	 * @param isStealth
	 * @return
	 */
	private boolean login(boolean isStealth) {

		// Succeeds only when the chosen login call returns LoginResult.success; without a User the
		// result is false.
		if (instantUser == null) {
			return false;
		}

		boolean login = false;

		if (isStealth) {
			login = instantUser.stealthLogin() == LoginResult.success;

		}
		else {
			login = instantUser.login() == LoginResult.success;
		}

		return login;
	}

	/**
	 * 功能描述：加载IM服务器列表
	 */
	private void loadServerList() {

		// Takes the last type-0 entry of the server list. If that gives no valid host and port, it
		// falls back to the saved values, then to a built-in address on port 5222. Because mHost
		// and mPort are fields, an earlier value stays when the list has no type-0 entry.
		VelremexPreferences pf = VelremexPreferences.getPreferences();

		List<IMServer> list = UserComponent.defaultComponent()
				.queryServerList();
		if (list != null) {
			for (IMServer ser : list) {
				int type = ser.getType();
				if (type == 0) {
					mHost = ser.getHost();
					mPort = ser.getPort();
				}
			}
		}

		if (StringUtils.isEmpty(mHost) || !(mPort > 0)) {
			Log.e(TAG, "tester: Service : Response IM Server list error");
			mHost = pf
					.getString("im_host");
			mPort = pf
					.getInt("im_port");
		}

		if (StringUtils.isEmpty(mHost) || !(mPort > 0)) {
			Log.e(TAG, "tester: Service : IM host or port error");
			mHost = "203.0.113.10";
			mPort = 5222;
		}

		// Saving here makes the non-reload path in connectAndLogin use this server next time.
		pf.putString("im_host", mHost);
		pf.putInt("im_port", mPort);

		return;
	}

	public String getHostName() {
		return VelremexPreferences.getPreferences().getString("im_host");
	}

	public int getHostPort() {
		return VelremexPreferences.getPreferences().getInt("im_port");
	}

	/**
	 * 功能描述：创建IM客户端实例
	 * @param username
	 * @param password
	 * @return
	 */
	private boolean initializeClienUser(String username, String password,
			VelremexHandler handler) {

		// Always returns true. The message, friend and group helpers are replaced on every login
		// and each one references this proxy.
		Log.d(TAG, "tester: IMAuthorization : initializeClienUser()");

		instantUser = new User(username, password);

		instantUser.setLogger(new VelremexLogger());

		VelremexWebApi webApi = VelremexWebApiImpl.defaultWebApi();
		ApplicationContext context = (ApplicationContext) mContext
				.getApplicationContext();
		imHandlerManager = new VelremexHandlerManagerImp(context,
				webApi.getResourceApi(), handler);

		DatabaseApi databaseApi = DatabaseServiceFactory.defaultDatabase();
		messageOperations = new IMMessageApiImp(databaseApi, this);
		friendlyOperations = new IMFriendlyApiImp(webApi.getUserApi(),
				databaseApi, this);
		groupOperations = new IMGroupApiImpl(webApi.getGroupWebApi(),
				databaseApi, this);

		return true;
	}

	private void resetAllClient() {
		// Leaves the proxy without a client, so the getters return null until the next login.
		if (instantUser != null && instantUser.getConnection() != null) {
			instantUser.getConnection().disconnect();
		}
		VelremexWebApiImpl.defaultWebApi().setSession("");
		this.isLoginning = false;
		instantUser = null;
		imHandlerManager = null;
		messageOperations = null;
		friendlyOperations = null;
		groupOperations = null;

	}

	@Override
	public void logout() {

		// Runs on a new thread and locks the proxy, so it waits for any connectAndLogin in
		// progress. An exception from loginOut is only printed, so the reset steps still run.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (IMAuthorizationProxy.this) {

					IMConnectionManager.disConnect();

					try {
						if (instantUser != null) {
							instantUser.loginOut();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					IMAuthorizationProxy.this.resetAllClient();
					IMAuthorizationData.reset();
				}
			}
		}).start();

	}

	@Override
	public void initBaseData() {

		// Needs a logged-in user, because instantUser is used without a null check. Each roster
		// entry is saved as a Friendly owned by the stored account name.
		String username = IMAuthorizationData.getUsername();

		for (RosterEntry item : instantUser.getAllEntries(false)) {
			Friendly temp = new Friendly();
			temp.setUsername(JIDUtils.getName(item.getUser()));
			temp.setOwner(username);
			databaseApi.save(temp);
		}

		saveGroups(username);

	}

	/**
	 * 功能描述：初始化本地组信息
	 * @param username
	 */
	private void saveGroups(String username) {

		// Makes this owner's local GroupInfo rows match the server's group list. Example: with
		// local {a, b} and server {b, c}, b is removed from the leftover list, c is saved, and a
		// is deleted.
		String sql = "select * from GroupInfo where owner = ?";
		List<VelremexGroup> localGroups = databaseApi.select(sql,
				new String[] { username }, VelremexGroup.class);
		// A null result is treated as no local groups.
		if (localGroups == null) {
			localGroups = Collections.emptyList();
		}

		List<String> localGroupNames = new ArrayList<String>();

		for (VelremexGroup group : localGroups) {
			localGroupNames.add(group.getName());
		}

		for (Group item : instantUser.getGrouplist().values()) {

			VelremexGroup gtemp = new VelremexGroup();
			String groupname = JIDUtils.getName(item.getId());
			gtemp.setName(groupname);
			gtemp.setOwner(username);

			if (localGroupNames.contains(groupname)) {
				localGroupNames.remove(groupname);
				continue;
			}

			databaseApi.save(gtemp);
		}

		for (String name : localGroupNames) {

			String deleteSql = "delete from GroupInfo where name = ? and owner = ?";

			databaseApi.delete(deleteSql, new String[] { name, username });

		}
	}

	@Override
	public ImManager getImManager() {

		return this;
	}

	@Override
	public IMFriendlyApi getFriendlyOperations() {
		return friendlyOperations;
	}

	@Override
	public IMMessageApi getMessageOperations() {
		return messageOperations;
	}

	@Override
	public IMGroupApi getGroupOperations() {
		return groupOperations;
	}

	@Override
	public VelremexHandlerManager getVelremexHandlerManager() {
		return imHandlerManager;
	}

	@Override
	public User getUser() {
		return instantUser;
	}

	@Override
	public VelremexHandlerManager getHandlerManager() {
		return imHandlerManager;
	}

	@Override
	public boolean isConnected() {

		// Both connection checks return false when there is no User or no connection.
		XMPPConnection conn = instantUser != null ? instantUser.getConnection()
				: null;

		return conn != null && conn.isConnected();

	}

	@Override
	public boolean isAuthenticated() {

		XMPPConnection conn = instantUser != null ? instantUser.getConnection()
				: null;

		return conn != null && conn.isAuthenticated();

	}

}
