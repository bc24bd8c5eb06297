package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.roster.presence.VelremexPresenceExtension;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Routes incoming presence packets to the abstract subscription callbacks. Presences from groups,
 * and online or offline changes, are only logged.
 */
public abstract class SubscriptionRequestsHandler implements VelremexHandler {

	void handle(Packet packet) {
		// Assumes the listener delivers only Presence packets; any other packet makes this cast
		// throw ClassCastException.
		Presence presence = (Presence) packet;
		if (JIDUtils.isGroup(packet.getFrom())) {
			// 群聊
			LogAdapter.info(packet.toXML());
		} else {

			// The validation extension is optional. Without it, status stays null, and status is
			// passed only to unsubscribed.
			VelremexPresenceExtension tpe = (VelremexPresenceExtension) presence
					.getExtension("validation",
							"http://www.velremex.cn/roster/presence/validationmsg");
			String status = null;
			if (tpe != null) {
				status = tpe.getMessage();
			}
			String jid = JIDUtils.getName(presence.getFrom());
			String description = null;
			Object d = presence.getProperty("description");
			// Every non-group presence must carry a Long sendtime property; if it is missing,
			// unboxing throws NullPointerException.
			long sendtime = (Long) presence.getProperty("sendtime");
			if (d != null) {
				description = (String) d;
			}
			// subscribe and subscribed receive the description property. Other types, such as
			// unsubscribe, are not dispatched.
			if (Presence.Type.subscribe == presence.getType()) {
				// 请求加为好友
				subscribe(presence.getPacketID(), sendtime, jid, description);
			} else if (Presence.Type.subscribed == presence.getType()) {
				// 同意加为好友
				subscribed(presence.getPacketID(), sendtime, jid, description);
			} else if (Presence.Type.unsubscribed == presence.getType()) {
				// 拒绝加为好友
				unsubscribed(presence.getPacketID(), sendtime, jid, status);
			} else if (Presence.Type.available == presence.getType()) {
				// 用户上线
				LogAdapter.info(presence.toXML());
			} else if (Presence.Type.unavailable == presence.getType()) {
				// 用户下线
				LogAdapter.info(presence.toXML());
			}
		}
	}

	/**
	 * 请求订阅处理。
	 * 
	 * @param messageid
	 * @param sendtime
	 * @param userjid
	 *            发起订阅的用户名
	 * @param smg
	 *            发起订阅的消息
	 */
	public abstract void subscribe(String messageid, long sendtime,
			String userjid, String smg);

	/**
	 * 同意订阅处理。大多数情况下是添加好友发起人后，好友同意后返回的消息。
	 * 
	 * @param messageid
	 * @param sendtime
	 * @param userjid
	 *            同意订阅的用户名
	 * @param msg
	 *            同意订阅回复的消息
	 */
	public abstract void subscribed(String messageid, long sendtime,
			String userjid, String msg);

	/**
	 * 拒绝订阅处理。大多数情况下是添加好友发起人后，好友拒绝后返回的消息。
	 * 
	 * @param messageid
	 * @param sendtime
	 * @param userjid
	 *            拒绝订阅的用户名
	 * @param msg
	 *            拒绝订阅附带的验证消息，可能为null
	 */
	public abstract void unsubscribed(String messageid, long sendtime,
			String userjid, String msg);
}
