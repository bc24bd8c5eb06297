/*
 * Implements XMPPBaseDataProvider for the listener and handler tests by keeping each stored
 * message in memory, so tests can inspect what was saved. It nests SentPackets, an XMPPConnection
 * subclass that collects outgoing packets. Only save has behaviour; every other method is empty or
 * returns false, null or 0.
 */
package com.velremex.android.api.xmpp;

import com.velremex.android.api.xmpp.chat.room.bean.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Test data provider: save keeps each message (numbered from 1) the way the app's provider fills
 * it; the other operations are not used by these tests.
 */
public class RecordingDataProvider implements XMPPBaseDataProvider {

	/**
	 * Public so tests can read entries by index. It is not synchronized, and save appends in call
	 * order.
	 */
	public final List<XMPPMessage> saved = new ArrayList<XMPPMessage>();

	/**
	 * A connection that is never opened: sent packets are only collected.
	 */
	public static class SentPackets extends XMPPConnection {
		/**
		 * Synchronized because VelremexIQHandlerTest polls this list from a second thread while
		 * GroupSearchManager.search adds to it.
		 */
		public final List<Packet> sent = Collections.synchronizedList(new ArrayList<Packet>());

		public SentPackets() {
			// Passes "localhost" only to satisfy the XMPPConnection constructor. No test opens
			// this connection.
			super("localhost");
		}

		@Override
		public void sendPacket(Packet packet) {
			sent.add(packet);
		}
	}

	@Override
	public XMPPMessage save(Packet packet, String type, boolean isSend) {
		XMPPMessage message = new XMPPMessage();
		// Ids run 1, 2, 3… in save order, since the id is taken before the add. The notice test
		// expects the first stored message to get id "1".
		message.setId((long) saved.size() + 1);
		message.setType(type);
		// For a sent packet the peer is the recipient; for a received one it is the sender. The
		// full JID is kept, resource included.
		message.setFromid(isSend ? packet.getTo() : packet.getFrom());
		// Stores the packet's whole XML as the body, not just its message text.
		message.setBody(packet.toXML());
		saved.add(message);
		return message;
	}

	@Override
	public void initGroups(Map<String, Group> groups, String data) {
	}

	@Override
	public void initRoster(List<RosterEntry> entries, String data) {
	}

	@Override
	public void addRoster(String userid, String jid, String type) {
	}

	@Override
	public boolean checkLocaFriend(String userid, String groupJid) {
		return false;
	}

	@Override
	public void updateImg(String owner, Message imgMessage, String messageId) {
	}

	@Override
	public void markRead(String messageId) {
	}

	@Override
	public void addGroup(String owner, String groupJid, String otherJid) {
	}

	@Override
	public boolean deleteGroup(String userid, String groupJid) {
		return false;
	}

	@Override
	public boolean isFriend(String ownerId, String subId) {
		return false;
	}

	@Override
	public File getImgFilePath(String path) {
		return null;
	}

	@Override
	public File saveImageMessage(byte[] bytes, byte[] resultBytes, String serverURL, String owner, String subId) {
		return null;
	}

	@Override
	public XMPPResultObject saveImageMessage(String type, byte[] bytes, String serverURL, String owner, String subId) {
		return null;
	}

	@Override
	public String getMessageID(String ownerId) {
		return null;
	}

	@Override
	public int getUnreadSameTypeMessage(String ownerId, String subfromid, String type) {
		return 0;
	}
}
