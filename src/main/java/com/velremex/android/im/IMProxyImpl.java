/*
 * Keeps one XMPP user session for the app and makes it available through a lazily created single
 * instance. login and loginSpecial queue one background task that calls loginIm; loginIm, holding
 * mLock, connects, registers listeners, logs in and asks the server for auth data through
 * initLoginSession, and its result code is posted to the caller's handler. initLoginSession writes
 * the openid and access token to preferences, BaseApi and the per-user database, and the static
 * helpers read those values back to tell whether someone is logged in. Each send method first
 * stores an outgoing message as DOING, then sends it (uploading media first) on a background task,
 * records DONE or ERROR and posts MSG_SEND_XMPP_DONE. logout clears the stored session on the
 * caller's thread and closes the connection on a new thread.
 */
package com.velremex.android.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velremex.android.AppActivityManager;
import com.velremex.android.AppContext;
import com.velremex.android.DaoUpdate;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.AuthDataIQ;
import com.velremex.android.api.xmpp.user.LoginResult;
import com.velremex.android.api.xmpp.user.PingFailedListener;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.ImageBean;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexUser;
import com.velremex.config.GlobalConstants;
import com.velremex.config.IMessageDefine;
import com.velremex.config.VelremexConfig;
import com.velremex.db.VelremexPreferences;
import com.velremex.speciallogin.VelremexLogin;
import com.velremex.utils.DateUtils;
import com.velremex.utils.Logger;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;
import com.velremex.web.BaseApi;
import com.velremex.web.FileApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.zw.android.framework.util.NetworkUtil;

public final class IMProxyImpl {
	/** 重复登录 */
	public final static int MSG_XMPP_LOGIN_REPEAT = 0x0;
	/** 登录成功 */
	public final static int MSG_XMPP_LOGIN_SUCCEED = 0x1;
	/** 服务器链接不上 */
	public final static int MSG_XMPP_ERROR_NETWORK = -2;

	/** 服务器链接不上 */
	public final static int MSG_XMPP_ERROR_CONNECT = -3;

	/** 登录失败, 标识不存在 */
	public final static int MSG_XMPP_ERROR_OPENID = -4;

	/** 登录失败, 账号或者密码错误 */
	public final static int MSG_XMPP_ERROR_AUTHORIZED = -5;

	/**
	 * Generic failure code: loginIm returns it for a login result other than success or
	 * not_authorized, and for any exception thrown during listener setup or login.
	 */
	public final static int MSG_XMPP_ERROR_OTHER = -10;

	/** 发送xmpp消息完成 */
	public final static int MSG_SEND_XMPP_DONE = 0x08FF0000;

	/**
	 * Created on the first defaultComponent call and returned unchanged after that.
	 */
	private static IMProxyImpl _intance;
	/**
	 * Current XMPP session. loginIm replaces it and logout's background task clears it, both while
	 * holding mLock; every send method returns null while it is null.
	 */
	private User user;
	/**
	 * Kept only in memory through setLoginUser and getLoginUser; logout sets it to null.
	 */
	private VelremexUser mLoginUser;
	/**
	 * Serializes a whole loginIm attempt with logout's connection teardown, so the two never
	 * change user at the same time.
	 */
	private final Object mLock = new Object();

	/** 用户ID，登录成功后赋值，诺值为-1，表示，登录失败*/
	private int userid;
	
	private IMProxyImpl() {
	}

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static IMProxyImpl defaultComponent() {
		if (_intance == null) {
			_intance = new IMProxyImpl();
		}
		return _intance;
	}
	
	public void setLoginUser(VelremexUser user) {
		this.mLoginUser = user;
	}

	public VelremexUser getLoginUser() {
		return mLoginUser;
	}
	

	/**
	 * 验证登录，如果没有登录，触发登录窗口
	 * @param context : 上下文
	 * @param goLogin : 如果没有登录，是否触发，登录窗口
	 */
	public static boolean checkLogin(Context context,boolean goLogin){
		// Logged in means the stored login account is non-empty; when goLogin is true and it is
		// empty, the login screen is opened.
		boolean logined = false;
		if(StringUtils.isEmpty(getLoginAccount())){
			if(goLogin){
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				// From an Activity the screen opens through the app's animated start; any other
				// Context starts it directly.
				if(context instanceof Activity) AppActivityManager.startActivityWithAnim((Activity) context, intent);
				else context.startActivity(intent);
			}
		}else logined = true;
		return logined;
	}

	/**
	 * 获取登录完成后，存储在本地的登录帐号，如果没有登录，诺字符串长度为0
	 * @return
	 */
	public static String getLoginAccount() {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		// With no preferences object this returns the fixed text "-10" instead of a stored
		// account; since it is non-empty, checkLogin counts it as logged in.
		return pf == null ? "-10" : pf.getLoginAccount();
	}
	/**
	 * 获取登录完成后，存储在本地的登录帐号，如果没有登录，诺char为-1
	 * @return
	 */
	public static int getAccount() {
		String account = getLoginAccount();
		// The account is parsed only if NumberUtils accepts it as a number: a stored "1024" gives
		// 1024, while text the check rejects gives -1.
		return NumberUtils.isNumber(account) ? NumberUtils.toInt(account) : -1;
	}

	/**
	 * 获取最后一次登录的用户名
	 * @return
	 */
	public static String getLastUsername() {
		return VelremexPreferences.getPreferences().getString("_last_uname");
	}
	/**
	 * 缓存最后一次登录的用户名
	 * @param uname
	 */
	public static void setLastUsername(String uname) {
		VelremexPreferences.getPreferences().putString("_last_uname", uname);
	}

	/**
	 * 清除登录标识
	 */
	public static void resetSession(){
		// Empties the three keys that initLoginSession fills and the BaseApi session, so
		// getLoginAccount then reads back an empty account and checkLogin reports logged out.
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		pf.putString("_key_login_account", "");
		pf.putString("_key_login_session","");
		pf.putString("_key_login_openid","");
		BaseApi.setSession("", "");
	}
	
	/**
	 * 重置自动登录
	 */
	public static void resetAutoLogin() {
		// Clears only the stored auto-login credentials; the session keys are left alone.
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		pf.putString("_key_auto_login_account", "");
		pf.putString("_key_auto_login_pwd", "");
		pf.putString("_key_auto_login_type", "");
		
	}
	
	/**
	 * 第三方登录
	 * @param type : 类型
	 * @param userid
	 * @param openid
	 * @param handler
	 */
	public void loginSpecial(final String type,final String userid,final String openid,final String nick,final String icon,final String sex,final boolean sendBroadcast,final BaseHandler handler){
		// With no network the session is cleared at once, and the handler gets ERROR_HTTP_EXECUTE
		// only while MainActivity is running; otherwise nothing is reported.
		if(!NetworkUtil.isNetworkConnected()){
			new ResultObject().setContent("亲~,网络不能连接");
			resetSession();
			if(MainActivity.isRunning())handler.sendMessage(GlobalConstants.ERROR_HTTP_EXECUTE);
		}else{
			// The executor is shut down before the single login task is queued, in the same order
			// login uses.
			AsyncTaskExecutor.shutdown();
			AsyncTaskExecutor.executeSingleTask(new AsyncNetworkTask(handler) {
				
				@Override
				public void dispose(ResultObject result) {
					// 记录特殊登录信息
					VelremexLogin login = VelremexLogin.getInstance();
					// The third-party login is marked, and its parameters are stored in
					// VelremexLogin before the connection is tried.
					login.setSpecial(true);
					Map<String,String>parameters = new HashMap<String,String>();
					parameters.put("type", type);
					parameters.put("openid", openid);
					parameters.put("nick", nick);
					parameters.put("icon", icon);
					// Every sex value except exactly "m", null included, is stored as "f".
					parameters.put("sex", (sex !=null && sex.equals("m"))?"m":"f");
					login.setParameters(parameters);
					// The openid serves as both the XMPP user name and the password.
					int code = loginIm(openid, openid, result);
					// Only code 1 counts as success; a repeat login (code 0) goes to the else
					// branch and is posted as code 0 with the content of result.
					if(code == IMProxyImpl.MSG_XMPP_LOGIN_SUCCEED){
						this.sendMessage(IMessageDefine.MSG_LOGIN_SUCCEED);
						if(sendBroadcast)AppContext.getInstance().sendLoginSuccess();
					}else{
						this.sendMessage(code,result.getContent());
					}
				}
			});
		}
	}
	/**
	 * 登录
	 * @param username
	 * @param password
	 * @param handler
	 */
	public void login(final String username,final String password,final boolean sendBroadcast,final BaseHandler handler) {
		// Offline login only notifies the handler, and only while MainActivity is running; unlike
		// loginSpecial it leaves the stored session as it is.
		if(!NetworkUtil.isNetworkConnected()){
			new ResultObject().setContent("亲~,网络不能连接");
			if(MainActivity.isRunning())handler.sendMessage(GlobalConstants.ERROR_HTTP_EXECUTE);
		}else{
			AsyncTaskExecutor.shutdown();
			AsyncTaskExecutor.executeSingleTask(new AsyncNetworkTask(handler) {
				
				@Override
				public void dispose(ResultObject result) {
					// Runs on the background task, so the blocking connect and login stay off the
					// caller's thread.
					int code = loginIm(username, password, result);
					if(code == IMProxyImpl.MSG_XMPP_LOGIN_SUCCEED){
						this.sendMessage(IMessageDefine.MSG_LOGIN_SUCCEED);
						// The user name is remembered for the login screen only after a successful
						// login.
						setLastUsername(username);
						if(sendBroadcast)AppContext.getInstance().sendLoginSuccess();
					}else{
						this.sendMessage(code,result.getContent());
					}
					// Pinging starts whenever a User object exists after the attempt, whatever
					// code loginIm returned.
					if(user != null ){
						user.startPing();
					}
				}
			});
		}
		
	}
	/**
	 * 是否登录成功
	 * @return
	 */
	public boolean isAuthenticated() {
		// True only when a session, its connection and that connection's authentication all exist.
		boolean isAuthenticated = false;
		if (user != null) {
			XMPPConnection conn = user.getConnection();
			if (conn != null && conn.isAuthenticated()) {
				isAuthenticated = true;
			}
		}
		return isAuthenticated;
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	private final int loginIm(String username, String password,
			ResultObject info) {
		// The whole attempt holds mLock, so a logout teardown or a second login waits until this
		// one returns.
		synchronized (mLock) {
			int code = -1;
			// Empty credentials return -5 without touching the network.
			if (StringUtils.isEmpty(username)
					|| StringUtils.isEmpty(password)) {
				info.setContent("用户名或密码不能为空");
				code = IMProxyImpl.MSG_XMPP_ERROR_AUTHORIZED;
				return code;
			}
			if(VelremexConfig.DEBUG)System.out.println("imdebug >> 开始登录...............");
			// 如果已经登录,并且登录用户名一致就不再登录
			if (user != null) {
				XMPPConnection conn = user.getConnection();
				if (conn != null && conn.isAuthenticated()
						&& user.getLoginName().equals(username)) {
					this.initLoginSession();
					return IMProxyImpl.MSG_XMPP_LOGIN_REPEAT;
				} else {
					user.loginOut();
					user = null;
					userid = -1;
				}
			}

			// The new User is stored in the field before connecting, so it stays there even when
			// connect fails and code -3 is returned.
			user = new User(username, password);
			long ts = System.currentTimeMillis();
			if (!user.connect(VelremexConfig.IM_VELREMEX_HOST,
					VelremexConfig.IM_VELREMEX_PORT)) {
				// 链接不成功
				info.setContent("[亲~, 连接服务器错误 code: "
						+ IMProxyImpl.MSG_XMPP_ERROR_CONNECT + "]");
				code = IMProxyImpl.MSG_XMPP_ERROR_CONNECT;
			} else {
				if(VelremexConfig.DEBUG)System.out.println("imdebug >> 连接时间 "
						+ (System.currentTimeMillis() - ts));
				try {
					// 设置监听器
					ts = System.currentTimeMillis();
					// Chat, friend, keep-alive and group listeners are registered before login, so
					// packets that arrive during login already reach them.
					user.setHanlder(new XMPPChatListener(),
							new XMPPFriendlyListener(),
							new KeepAliveListener(), 
							new XMPPGroupChatListener(user));
					user.setClientReconnectionHandler(new XMPPConnectListener(user.getConnection()));
					LoginResult result = user.login();
					// 解决DB管理
					DaoUpdate.setCurrentDb(null);
					if(VelremexConfig.DEBUG)System.out.println("imdebug >> 登录时间 "
							+ (System.currentTimeMillis() - ts));
					// Trace: success with auth data gives 1; success without an openid gives -4;
					// not_authorized gives -5; any other result or an exception gives -10.
					if (result == LoginResult.success) {
						// 初始化登录参数
						if (this.initLoginSession()) {
							// 登录成功后，再初始化一些信息
							user.baseinit();
							if(VelremexConfig.DEBUG)System.out.println("imdebug >> 登录成功");
							MessageApi.defaultApi()
									.queryAllOfflineMessage(null);
							code = IMProxyImpl.MSG_XMPP_LOGIN_SUCCEED;
						} else {
							info.setContent("登录失败");
							code = IMProxyImpl.MSG_XMPP_ERROR_OPENID;
						}
					} else if (result == LoginResult.not_authorized) {
						info.setContent("用户名或密码错误");
						code = IMProxyImpl.MSG_XMPP_ERROR_AUTHORIZED;
					} else {
						info.setContent("登录失败");
						code = IMProxyImpl.MSG_XMPP_ERROR_OTHER;
					}
				} catch (Exception e) {
					e.printStackTrace();
					info.setContent("登录失败!");
					code = IMProxyImpl.MSG_XMPP_ERROR_OTHER;
				}
				// A connection that did not end in a login is closed again.
				if (code != IMProxyImpl.MSG_XMPP_LOGIN_SUCCEED) {
					user.loginOut();
				}
			}
			return code;
		}
	}

	/**
	 * 初始化登录的参数
	 */
	private boolean initLoginSession() {
		boolean isInit = false;
		try {
			VelremexPreferences pf = VelremexPreferences.getPreferences();
			// The AuthDataIQ is sent synchronously over the current user's connection, and the
			// reply takes the place of the request object.
			AuthData auth = new AuthData();
			AuthDataIQ authIq = new AuthDataIQ();
			authIq = user.sendSyncPacket(authIq);
			// A reply without an openid clears any stored session and returns false, which loginIm
			// reports as -4.
			if (StringUtils.isEmpty(authIq.getOpenid())) {
				resetSession();
				System.out.println("imdebug >> openid is null");
			} else {
				auth.setOpenid(authIq.getOpenid());
				auth.setAccesstoken(authIq.getAccesstoken());
				// The openid is stored as both the login account and the openid key, and the
				// access token as the session.
				pf.putString("_key_login_account",
						auth.getOpenid());
				pf.putString("_key_login_session",
						auth.getAccesstoken());
				pf.putString("_key_login_openid", auth.getOpenid());
				BaseApi.setSession(auth.getOpenid(), auth.getAccesstoken());
				DaoUpdate.setCurrentDb(auth.getOpenid());
				// userid comes from the openid, for example "1024" gives 1024; uploads use it
				// later.
				userid = NumberUtils.toInt(auth.getOpenid());
				isInit = true;
			}
		} catch (Exception e) {
			// Any exception, a failed synchronous send included, leaves isInit false.
			e.printStackTrace();
		}
		return isInit;
	}

	/**
	 * 退出
	 */
	public void logout(boolean sendBroadcast) {
		// 第三方登陆标识，退出时重置
		VelremexLogin.getInstance().setSpecial(false);
		
		// All local state is reset on the caller's thread before returning, so checkLogin reports
		// logged out at once.
		DaoUpdate.setCurrentDb("");
		setLoginUser(null);
		resetSession();
		resetAutoLogin();
		AppContext.getInstance().closeAutoLogin();
		if(sendBroadcast) AppContext.getInstance().sendLogoutSuccess();
		// The current session is captured so the background thread closes this one even if login
		// has installed another by then.
		final User oldUser = user;
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncTask() {
			@Override
			public void process() {
				synchronized (mLock) {
					if (oldUser != null) {
						oldUser.loginOut();
						// The field is cleared only if no later login has replaced it; a session
						// created after this logout is kept.
						if (user == oldUser) {
							user = null;
							userid = -1;
						}
					}
				}
			}
		});
	}

	/**
	 * 加入群
	 * 
	 * @param groupid
	 * @return
	 */
	public boolean joinGroup(int groupid) {
		// Returns false only when there is no session; otherwise the group id goes to User as a
		// decimal string and true is returned.
		if (user == null) {
			return false;
		}
		user.addGroup(String.valueOf(groupid));
		return true;
	}

	/**
	 * 单聊, 发送信息
	 * 
	 * @param friendly
	 * @param content
	 */
	public XMPPMessage sendTextToFriendly(int friendly, String content,final BaseHandler hanlder) {
		// Returns null and stores nothing when there is no session.
		if (user == null) {
			return null;
		}
		// The message is saved as DOING before any network work, and the caller gets the same
		// object that the task updates later.
		final XMPPMessage message = new XMPPMessage();
		message.setContent(content);
		message.setMimeType(XMPPMimeType.TEXT.getType());
		message.setSendStatus(XMPPSendStatus.DOING.getStatus());
		message.setReadStatus(XMPPReadStatus.READED.getStatus());
		message.setType(XMPPType.PERSONAL_CHAT.getType());
		message.setSendTime(DateUtils.getCurrtentTimes());
		// A sent message uses its send time as its receive time.
		message.setReceiveTime(message.getSendTime());
		message.setAccepter(friendly);
		// The sender is the stored login account parsed to an int.
		message.setSender(NumberUtils.toInt(IMProxyImpl.getLoginAccount()));
		MessageDao.defaultDao().saveChatMessage(message);
		AsyncTaskExecutor.executeTask(new AsyncTask(hanlder) {
			@Override
			public void process() {
				// Status starts as ERROR, so a false result or an exception both leave it there.
				XMPPSendStatus status = XMPPSendStatus.ERROR;
				try {
					boolean isSend = user.sendMessage(String.valueOf(friendly),
							content);
					if (isSend) {
						status = XMPPSendStatus.DONE;
					} else {
						status = XMPPSendStatus.ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = XMPPSendStatus.ERROR;
				}
				// The status is written to the returned object and to the database by guid before
				// the done message is posted.
				message.setSendStatus(status.getStatus());
				MessageDao.defaultDao().udpateChatMessageStatus(
						message.getGuid(), status);
				this.sendMessage(IMProxyImpl.MSG_SEND_XMPP_DONE, message);
			}
		});

		return message;
	}

	/**
	 * 单聊, 发送图片
	 * 
	 * @param friendly
	 * @param item
	 */
	public XMPPMessage sendImageToFriendly(int friendly, final ImageBean item,final  BaseHandler hanlder) {
		if (user == null) {
			return null;
		}
		// Returns null and saves nothing when the image or its path is missing.
		if (item == null || item.getFilePath() == null) {
			return null;
		}

		final XMPPMessage message = new XMPPMessage();
		// The content holds the local file path; only the upload key from the server is sent over
		// XMPP.
		message.setContent(item.getFilePath());
		message.setMimeType(XMPPMimeType.IMAGE.getType());
		message.setSendStatus(XMPPSendStatus.DOING.getStatus());
		message.setReadStatus(XMPPReadStatus.READED.getStatus());
		message.setType(XMPPType.PERSONAL_CHAT.getType());
		message.setSendTime(DateUtils.getCurrtentTimes());
		message.setReceiveTime(message.getSendTime());
		message.setAccepter(friendly);
		message.setSender(NumberUtils.toInt(IMProxyImpl.getLoginAccount()));
		MessageDao.defaultDao().saveChatMessage(message);
		AsyncTaskExecutor.executeTask(new AsyncTask(hanlder) {
			@Override
			public void process() {
				XMPPSendStatus status = XMPPSendStatus.ERROR;
				try {
					ResultObject result = new ResultObject();
					// The image is uploaded under userid; a null key skips sending and the message
					// ends as ERROR.
					String key = FileApi.defaultApi().updateChatImage(userid,
							item.getFilePath(), result);
					boolean isSend = false;
					if (key != null) {
						isSend = user.sendImgMessage(String.valueOf(friendly),
								key);
					}
					if (isSend) {
						status = XMPPSendStatus.DONE;
					} else {
						status = XMPPSendStatus.ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = XMPPSendStatus.ERROR;
				}
				message.setSendStatus(status.getStatus());
				MessageDao.defaultDao().udpateChatMessageStatus(
						message.getGuid(), status);
				this.sendMessage(IMProxyImpl.MSG_SEND_XMPP_DONE, message);
			}
		});
		return message;
	}

	/**
	 * 发送语音消息给好友
	 * 
	 * @param friendly
	 * @param voice
	 * @param duration
	 */
	public XMPPMessage sendVoiceToFriendly(int friendly,final File voice,
			final int duration,final  BaseHandler hanlder) {
		if (user == null) {
			return null;
		}
		if (voice == null) {
			return null;
		}
		// The absolute path of the voice file becomes the stored content; the duration is saved
		// with the message and sent with the upload key.
		final XMPPMessage message = new XMPPMessage();
		message.setContent(voice.getAbsolutePath());
		message.setMimeType(XMPPMimeType.VOICE.getType());
		message.setSendStatus(XMPPSendStatus.DOING.getStatus());
		message.setReadStatus(XMPPReadStatus.READED.getStatus());
		message.setType(XMPPType.PERSONAL_CHAT.getType());
		message.setSendTime(DateUtils.getCurrtentTimes());
		message.setReceiveTime(message.getSendTime());
		message.setAccepter(friendly);
		message.setDuration(duration);
		message.setSender(NumberUtils.toInt(IMProxyImpl.getLoginAccount()));
		MessageDao.defaultDao().saveChatMessage(message);

		AsyncTaskExecutor.executeTask(new AsyncTask(hanlder) {
			@Override
			public void process() {
				XMPPSendStatus status = XMPPSendStatus.ERROR;
				try {
					ResultObject result = new ResultObject();
					// A null upload key skips the XMPP send, so the status stays ERROR.
					String key = FileApi.defaultApi().updateChatVoice(userid,
							voice, result);
					boolean isSend = false;
					if (key != null) {
						isSend = user.sendVoiceMessage(String.valueOf(friendly),
								key, duration);
					}
					if (isSend) {
						status = XMPPSendStatus.DONE;
					} else {
						status = XMPPSendStatus.ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = XMPPSendStatus.ERROR;
				}
				message.setSendStatus(status.getStatus());
				MessageDao.defaultDao().udpateChatMessageStatus(
						message.getGuid(), status);
				this.sendMessage(IMProxyImpl.MSG_SEND_XMPP_DONE, message);
			}
		});
		return message;
	}

	/**
	 * 发送群聊天
	 * 
	 * @param groupid
	 * @param content
	 */
	public XMPPMessage sendGroupChatText(int groupid, final String content,final  BaseHandler hanlder) {
		if (user == null) {
			return null;
		}
		// Built like a personal message, but typed GROUP_CHAT with the group id as accepter.
		final XMPPMessage message = new XMPPMessage();
		message.setContent(content);
		message.setMimeType(XMPPMimeType.TEXT.getType());
		message.setSendStatus(XMPPSendStatus.DOING.getStatus());
		message.setReadStatus(XMPPReadStatus.READED.getStatus());
		message.setType(XMPPType.GROUP_CHAT.getType());
		message.setSendTime(DateUtils.getCurrtentTimes());
		message.setAccepter(groupid);
		message.setSender(NumberUtils.toInt(IMProxyImpl.getLoginAccount()));
		MessageDao.defaultDao().saveChatMessage(message);
		AsyncTaskExecutor.executeTask(new AsyncTask(hanlder) {
			@Override
			public void process() {
				XMPPSendStatus status = XMPPSendStatus.ERROR;
				try {
					// If getGroup returns null, the call throws a NullPointerException, which is
					// caught and recorded as ERROR.
					Message m = user.getGroup(String.valueOf(groupid))
							.sendMessage(content);
					if (m != null) {
						status = XMPPSendStatus.DONE;
					} else {
						status = XMPPSendStatus.ERROR;
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = XMPPSendStatus.ERROR;
				}
				message.setSendStatus(status.getStatus());
				MessageDao.defaultDao().udpateChatMessageStatus(
						message.getGuid(), status);
				this.sendMessage(IMProxyImpl.MSG_SEND_XMPP_DONE, message);
			}
		});
		return message;
	}

	/**
	 * 发送群聊图片
	 * 
	 * @param groupid
	 * @param item
	 */
	public XMPPMessage sendGroupChatImage(int groupid, final ImageBean item,final  BaseHandler hanlder) {
		if (user == null) {
			return null;
		}
		// Only a null item is rejected here; the path goes straight to the upload.
		if (item == null) {
			return null;
		}
		final XMPPMessage message = new XMPPMessage();
		message.setContent(item.getFilePath());
		message.setMimeType(XMPPMimeType.IMAGE.getType());
		message.setSendStatus(XMPPSendStatus.DOING.getStatus());
		message.setReadStatus(XMPPReadStatus.READED.getStatus());
		message.setType(XMPPType.GROUP_CHAT.getType());
		message.setSendTime(DateUtils.getCurrtentTimes());
		message.setAccepter(groupid);
		message.setSender(NumberUtils.toInt(IMProxyImpl.getLoginAccount()));
		MessageDao.defaultDao().saveChatMessage(message);

		AsyncTaskExecutor.executeTask(new AsyncTask(hanlder) {
			@Override
			public void process() {
				XMPPSendStatus status = XMPPSendStatus.ERROR;
				try {
					ResultObject result = new ResultObject();
					if(VelremexConfig.DEBUG)Logger.d("", "imdebug >> 发送群聊天图片");
					
					String key = FileApi.defaultApi().updateChatImage(userid,
							item.getFilePath(), result);
					if(VelremexConfig.DEBUG)Logger.d("", "imdebug >> 发送群聊天图片 key=" + key);
					// A null or empty upload key leaves the status at its initial ERROR without
					// touching the group.
					if(!StringUtils.isEmpty(key)){
						Group group = user.getGroup(String.valueOf(groupid));
						// A missing group or a false result from sendImage both give ERROR.
						if(group != null && group.sendImage(key, 0L)){
							status = XMPPSendStatus.DONE;
						}else{
							status = XMPPSendStatus.ERROR;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = XMPPSendStatus.ERROR;
				}
				message.setSendStatus(status.getStatus());
				MessageDao.defaultDao().udpateChatMessageStatus(
						message.getGuid(), status);
				this.sendMessage(IMProxyImpl.MSG_SEND_XMPP_DONE, message);
			}
		});

		return message;
	}

	/**
	 * 发送群聊语音
	 * @param groupid
	 * @param voice
	 * @param duration
	 * @param hanlder
	 * @return
	 */
	public XMPPMessage sendGroupChatVoice(int groupid, final File voice,
			final int duration, final BaseHandler hanlder) {
		if (user == null) {
			return null;
		}
		if (voice == null) {
			return null;
		}
		final XMPPMessage message = new XMPPMessage();
		message.setContent(voice.getAbsolutePath());
		message.setMimeType(XMPPMimeType.VOICE.getType());
		message.setSendStatus(XMPPSendStatus.DOING.getStatus());
		message.setReadStatus(XMPPReadStatus.READED.getStatus());
		message.setType(XMPPType.GROUP_CHAT.getType());
		message.setSendTime(DateUtils.getCurrtentTimes());
		message.setAccepter(groupid);
		message.setSender(NumberUtils.toInt(IMProxyImpl.getLoginAccount()));
		message.setDuration(duration);
		MessageDao.defaultDao().saveChatMessage(message);

		AsyncTaskExecutor.executeTask(new AsyncTask(hanlder) {
			@Override
			public void process() {
				XMPPSendStatus status = XMPPSendStatus.ERROR;
				try {
					ResultObject result = new ResultObject();
					if(VelremexConfig.DEBUG)Logger.d("", "imdebug >> 发送群聊天语音");
					String key = FileApi.defaultApi().updateChatVoice(userid,
							voice, result);
					if(VelremexConfig.DEBUG)Logger.d("", "imdebug >> 发送群聊天语音 key=" + key);
					// As with images, no key means no group send and an ERROR status.
					if(!StringUtils.isEmpty(key)){
						Group group = user.getGroup(String.valueOf(groupid));
						// A missing group or a false result from sendVoice both give ERROR.
						if(group != null && group.sendVoice(key, duration)){
							status = XMPPSendStatus.DONE;
						}else{
							status = XMPPSendStatus.ERROR;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					status = XMPPSendStatus.ERROR;
				}
				message.setSendStatus(status.getStatus());
				MessageDao.defaultDao().udpateChatMessageStatus(
						message.getGuid(), status);
				this.sendMessage(IMProxyImpl.MSG_SEND_XMPP_DONE, message);
			}
		});

		return message;
	}

	/**
	 * xmpp 心跳检测失败,保活监听
	 */
	private final class KeepAliveListener implements PingFailedListener {
		/**
		 * On a failed heartbeat a toast is shown only while the main screen is visible; then the
		 * current session is logged out and an automatic login is requested.
		 */
		@Override
		public void notifyFailed() {
			if(MainActivity.isVisible())AppContext.getInstance().showToast("服务器连接失败 [code=10000]");
			if(user!=null)user.loginOut();
			// 开始自动连接服务器
			AppContext.getInstance().postAutoLogin(true);
		}
	}
}
