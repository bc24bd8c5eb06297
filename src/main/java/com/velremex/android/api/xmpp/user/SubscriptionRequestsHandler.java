package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.XMPPMessageUtils;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.subbean.SearchResult;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.api.xmpp.util.NaturalLangInterface;
import com.velremex.roster.presence.VelremexPresenceExtension;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Routes incoming presence packets to the subscription callbacks. Built without a user, presences
 * from groups, and online or offline changes, are only logged; built with a user, they are passed
 * on as well (see handleWithUser).
 */
public abstract class SubscriptionRequestsHandler implements VelremexHandler {

	private User user;

	public SubscriptionRequestsHandler() {
	}

	public SubscriptionRequestsHandler(User user) {
		this.user = user;
	}

	void handle(Packet packet) {
		// Assumes the listener delivers only Presence packets; any other packet makes this cast
		// throw ClassCastException.
		Presence presence = (Presence) packet;
		if (user != null) {
			handleWithUser(presence);
		} else if (JIDUtils.isGroup(packet.getFrom())) {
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
			// Dispatched subscription presences must carry a Long sendtime property; if it is
			// missing, unboxing at the callback throws NullPointerException.
			Long sendtime = (Long) presence.getProperty("sendtime");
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
	 * Online and offline changes go to available and unavailable (groupAvailable and
	 * groupUnavailable for a group). A friend request ("0010") or an answer to one ("0019") is
	 * stored as a system message with its text (NaturalLangInterface); the callback then gets the
	 * presence, the sender's nickname ("" when not found), the stored message id and the text. Not
	 * called when nothing was stored.
	 */
	private void handleWithUser(Presence presence) {
		Presence.Type type = presence.getType();
		if (JIDUtils.isGroup(presence.getFrom())) {
			if (Presence.Type.available == type) {
				groupAvailable(presence);
			} else if (Presence.Type.unavailable == type) {
				groupUnavailable(presence);
			}
			return;
		}
		if (Presence.Type.available == type) {
			available(presence);
			return;
		} else if (Presence.Type.unavailable == type) {
			unavailable(presence);
			return;
		} else if (Presence.Type.subscribe != type && Presence.Type.subscribed != type
				&& Presence.Type.unsubscribed != type) {
			return;
		}
		String from = JIDUtils.getName(presence.getFrom());
		SearchResult found = user.searchById(from);
		String nick = found == null || found.getNickname() == null ? "" : found.getNickname();
		String text;
		if (Presence.Type.subscribe == type) {
			text = NaturalLangInterface.getSubscribe(from, nick);
		} else if (Presence.Type.subscribed == type) {
			text = NaturalLangInterface.getSubscribed(from, nick);
		} else {
			text = NaturalLangInterface.getUnsubscribed(from, nick);
		}
		String msgType = Presence.Type.subscribe == type ? "0010" : "0019";
		String messageid = XMPPMessageUtils.parserMessageId(user.getDataProvider().save(
				MessageParser.gen(presence, text), msgType, false));
		if (messageid == null) {
			return;
		}
		if (Presence.Type.subscribe == type) {
			subscribe(presence, nick, messageid, text);
		} else if (Presence.Type.subscribed == type) {
			subscribed(presence, nick, messageid, text);
		} else {
			unsubscribed(presence, nick, messageid, text);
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
	public void subscribe(String messageid, long sendtime,
			String userjid, String smg) {}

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
	public void subscribed(String messageid, long sendtime,
			String userjid, String msg) {}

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
	public void unsubscribed(String messageid, long sendtime,
			String userjid, String msg) {}

	/**
	 * A friend request, as stored for a user-built handler.
	 * 
	 * @param nick the requester's nickname, "" when not found
	 * @param messageid id of the stored system message
	 * @param text the request in words
	 */
	public void subscribe(Presence presence, String nick, String messageid, String text) {}

	public void subscribed(Presence presence, String nick, String messageid, String text) {}

	public void unsubscribed(Presence presence, String nick, String messageid, String text) {}

	public void available(Presence presence) {}

	public void unavailable(Presence presence) {}

	public void groupAvailable(Presence presence) {}

	public void groupUnavailable(Presence presence) {}
}
