/*
 * Opens Smack XMPP connections after registering the custom IQ and extension providers, and
 * coordinates reconnects through static state. getConnection calls configure, builds a
 * ClosingConnection and connects it through connecting, then stamps lastConnectTime. reconnection
 * checks isConnecting and the RECONNECTINTERVAL window before starting a background thread that
 * connects and rejoins groups and roster. isConnecting and connectThreadTag are shared static
 * fields: ReconnectionListener sets them and DefaultReconnectionHandler reads them, so the
 * different reconnect paths can see each other.
 */
package com.velremex.android.api.xmpp.account;

import com.velremex.android.api.xmpp.chat.room.GroupMemberDiscovery.GroupMemberIQ;
import com.velremex.android.api.xmpp.chat.room.GroupSearchManager.GroupSearchIQ;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.AuthDataIQ;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.IQ.Ping;
import com.velremex.android.api.xmpp.custom.IQ.UserOpenidIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupMessagePublish;
import com.velremex.android.api.xmpp.custom.IQ.muc.OwnerExchangeIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoomDiscoveryIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.UserInfoIQ;
import com.velremex.android.api.xmpp.custom.IQProvider.VelremexIQProvider;
import com.velremex.android.api.xmpp.custom.extension.LeaveMessageExtensionProvider;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacketProvider;
import com.velremex.android.api.xmpp.custom.extension.VelremexActivityExtensionProvider;
import com.velremex.android.api.xmpp.user.GroupAndRosterInit;
import com.velremex.roster.presence.VelremexPresenceExtensionProvider;

import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

public class Connection {

	/**
	 * Milliseconds that must pass since lastConnectTime before reconnection starts another
	 * attempt; a disconnected connection checked 9000 ms after the last connect gets no new
	 * thread.
	 */
	public static final long RECONNECTINTERVAL = 10000;

	/**
	 * Set by getConnection and by the reconnect thread once its connect and rejoin have run.
	 */
	public static long lastConnectTime;

	/**
	 * Raised while a connect is in progress. reconnection reads and writes it directly, but as a
	 * static synchronized method it holds the same Connection.class lock as the synchronized
	 * getter and setter.
	 */
	private static boolean isConnecting = false;

	/**
	 * Name of the class that started the current connect, Connection or ReconnectionListener;
	 * DefaultReconnectionHandler logs it when it declines to reconnect.
	 */
	private static String connectThreadTag = Connection.class.getName();

	/**
	 * Name given to the background reconnect thread.
	 */
	private static String INITIATIVE = "initiative reconnection";

	/**
	 * Smack 3.2.1's packet writer can miss shutdown's wake-up and never end the stream; closing the
	 * reader would then wait for the server to close the socket. Its shutdown leaves the reader
	 * alone: the socket it closes ends the reader's thread.
	 */
	private static class ClosingConnection extends XMPPConnection {

		ClosingConnection(String host) {
			super(host);
		}

		ClosingConnection(ConnectionConfiguration config) {
			super(config);
		}

		@Override
		protected void shutdown(Presence unavailablePresence) {
			// Must run before super.shutdown so the base shutdown finds no reader to close.
			reader = null;
			super.shutdown(unavailablePresence);
		}
	}

	/**
	 * 连接服务器
	 * 
	 * @param host
	 * @return
	 * @throws XMPPException
	 */
	public static XMPPConnection getConnection(String host) throws XMPPException {
		// Providers are registered before the connection exists, so the first stanzas read already
		// parse into the custom IQ classes; registering the same element and namespace again
		// replaces the earlier entry.
		configure();
		XMPPConnection connection = new ClosingConnection(host);
		
		// The result of connecting is not checked here, so this overload returns the connection
		// and sets lastConnectTime even when connect failed.
		connecting(connection);
		lastConnectTime = System.currentTimeMillis();
		return connection;
	}
	
	public static XMPPConnection getConnection(String host, int port) throws XMPPException {
		configure();
		ConnectionConfiguration connectionConf = new ConnectionConfiguration(host, port);
		XMPPConnection connection = new ClosingConnection(connectionConf);
		// Unlike the one-argument overload, a failed connect returns null and leaves
		// lastConnectTime unchanged.
		if (!connecting(connection)) {
			connection = null;
		} else {
			lastConnectTime = System.currentTimeMillis();
		}
		return connection;
	}

	/**
	 * java基础连接服务器
	 * 
	 * @param connection
	 * @return
	 */
	public static boolean connecting(XMPPConnection connection) {
		boolean flag = true;
		// Raised before connect so reconnection and needReconnection see a connect in progress; it
		// is cleared on both the success and the failure path.
		setConnecting(true);
		setConnectThreadTag(Connection.class.getName());
		try {
			connection.connect();
			setConnecting(false);
		} catch (Exception e) {
			// Any exception from connect, XMPPException included, ends up as a false return.
			e.printStackTrace();
			setConnecting(false);
			flag = false;
		}

		return flag;
	}

	/**
	 * 自定义的IQ类型注册. The group IQs are read in their newer form (custom.IQ.muc), the one the
	 * app's handlers take.
	 */
	public static void configure() {

		// ProviderManager is a process-wide singleton, so these registrations apply to every
		// connection.
		ProviderManager pm = ProviderManager.getInstance();
		// 不可缺少，此处为群组之间的邀请以及申请进入群组的注册，消息体类型需要xml格式化成java对象传输，需要中间类，暂做解释
		pm.addIQProvider("invite", "http://www.velremex.cn/group/invite",
				new VelremexIQProvider(new GroupInviteIQ()));
		pm.addIQProvider("apply", "http://www.velremex.cn/group/apply",
				new VelremexIQProvider(new GroupApplyIQ()));
		pm.addIQProvider("totoolegroupinfo", "www.velremex.cn/groupinfo",
				new VelremexIQProvider(new RoomDiscoveryIQ()));

		// 消息扩展类，与上面不同的是，主要是针对较大型的消息，例如图片，音频文本等自定义类型，继承于标准的扩展类
		pm.addExtensionProvider("multipart",
				"http://www.velremex.cn/multipart",
				new MultipartPacketProvider());
		// 状态信息自定义扩展
		pm.addExtensionProvider("validation",
				"http://www.velremex.cn/roster/presence/validationmsg",
				new VelremexPresenceExtensionProvider());
		// 行程自定义系统消息留言信息
		pm.addExtensionProvider("leavemessage",
				"http://www.velremex.cn/journey/leavemessage",
				new LeaveMessageExtensionProvider());
		// 图享活动消息自定义系统消息
		pm.addExtensionProvider("activity", "http://www.velremex.cn/activity",
				new VelremexActivityExtensionProvider());

		//owner权限转让
		pm.addIQProvider("ownerexchange", "http://www.velremex.cn/ownerexchange",
				new VelremexIQProvider(new OwnerExchangeIQ()));
		//管理员分配
		pm.addIQProvider("rolegrant", "http://www.velremex.cn/rolegrant",
				new VelremexIQProvider(new RoleGrantIQ()));

		//分组解散
		pm.addIQProvider("groupdestory", "http://www.velremex.cn/group/groupdestory",
				new VelremexIQProvider(new GroupDestoryIQ()));
		
		//authData
		pm.addIQProvider("authdata", "http://www.velremex.cn/session/auth",
				new VelremexIQProvider(new AuthDataIQ()));
		
		//ping
		pm.addIQProvider("ping", "http://www.velremex.cn/session/ping",
				new VelremexIQProvider(new Ping()));

		// group notices, group message pushes, and the replies to group searches, member lists,
		// openid and user info requests
		pm.addIQProvider(NoticeIQ.ELEMENT, NoticeIQ.NAMESPACE, new VelremexIQProvider(new NoticeIQ()));
		// Element names and namespaces here come from constants on the IQ classes themselves.
		pm.addIQProvider(GroupMessagePublish.ELEMENT, GroupMessagePublish.NAMESPACE,
				new VelremexIQProvider(new GroupMessagePublish()));
		pm.addIQProvider(GroupSearchIQ.ELEMENT, GroupSearchIQ.NAMESPACE, new VelremexIQProvider(new GroupSearchIQ()));
		pm.addIQProvider(GroupMemberIQ.ELEMENT, GroupMemberIQ.NAMESPACE, new VelremexIQProvider(new GroupMemberIQ()));
		pm.addIQProvider(UserOpenidIQ.ELEMENT, UserOpenidIQ.NAMESPACE, new VelremexIQProvider(new UserOpenidIQ()));
		pm.addIQProvider(UserInfoIQ.ELEMENT, UserInfoIQ.NAMESPACE, new VelremexIQProvider(new UserInfoIQ()));
	}

	/**
	 * 子线程调用的主动连接
	 * 
	 * @param connection
	 * @param rosterMap
	 * @return
	 */
	public static boolean initiativeReconnection(XMPPConnection connection,
			Map<String, Group> rosterMap) {
		// Same checks and result as reconnection.
		return reconnection(connection, rosterMap);
	}

	/**
	 * 自动连接服务器
	 * 
	 * @param connection
	 * @param rosterMap
	 * @return
	 */
	public static synchronized boolean reconnection(final XMPPConnection connection,
			final Map<String, Group> rosterMap) {
		boolean result = false;
		// A null connection, or a connect already running, returns false without doing anything.
		if (connection != null && !isConnecting) {// 连接存在且不在连接中
			//重连
			if (!connection.isConnected()
					&& System.currentTimeMillis() - lastConnectTime >= RECONNECTINTERVAL) {
				// 创建子线程重连
				Thread initiative = new Thread(new Runnable() {

					public void run() {
						// The result is not checked; the rejoin and the timestamp run even if
						// connect failed.
						connecting(connection);

						GroupAndRosterInit.join(connection,null);
						

						lastConnectTime = System.currentTimeMillis();
					}
				});
				// Raised before start so a second call arriving before the thread runs is turned
				// away; connecting inside the thread clears it when connect ends.
				isConnecting = true;
				initiative.setName(INITIATIVE);
				initiative.start();
			} else {
				 
				// True means the connection is up or the interval has not yet passed; no thread is
				// started.
				result = true;
			}
		}

		// False covers both the rejected case and the case where a reconnect thread was just
		// started.
		return result;
	}

	/**
	 * Locks Connection.class, the same lock reconnection holds.
	 */
	public static synchronized boolean isConnecting() {
		return isConnecting;
	}

	public static synchronized void setConnecting(boolean isConnecting) {
		Connection.isConnecting = isConnecting;
	}

	public static String getConnectThreadTag() {
		return connectThreadTag;
	}

	public static void setConnectThreadTag(String connectThreadTag) {
		Connection.connectThreadTag = connectThreadTag;
	}
}
