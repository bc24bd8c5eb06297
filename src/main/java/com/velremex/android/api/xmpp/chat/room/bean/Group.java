/*
 * Wraps one Smack MultiUserChat room, named by its JID, on the user's connection. init builds the
 * room object and attaches the listener that MessageListnerManager keeps for that JID, so incoming
 * room packets reach the handler registered there. Text messages and image or voice keys are sent
 * straight through the room. A file image goes through ImageMessageTask, which stores it through
 * the data provider and sends it in the background. Membership, subject, description and creation
 * date go through MUC operations, service discovery and a custom quit IQ, and the member map is
 * reloaded only on request.
 */
package com.velremex.android.api.xmpp.chat.room.bean;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPResultObject;
import com.velremex.android.api.xmpp.XMPPSendMessageCallback;
import com.velremex.android.api.xmpp.chat.ImageMessageTask;
import com.velremex.android.api.xmpp.chat.room.GroupMemberDiscovery;
import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.exception.muc.GroupException;
import com.velremex.android.api.xmpp.exception.muc.GroupExceptionCode;
import com.velremex.android.api.xmpp.user.ImageFileOper;
import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class Group {
	/**
	 * A single static slot shared by every Group in the process; each call to the setter replaces
	 * the previous handler.
	 */
	public static RoomMessageHandler defaultRoomMessageHanlder;
	public static void setDefaultRoomMessageHandler(RoomMessageHandler messageHandler){
		defaultRoomMessageHanlder = messageHandler;
	}
	/**
	 * Starts true and is only read and written through the two accessors below.
	 */
	private boolean receiveMessage = true;
	static final String TAG = "Group";
    private MultiUserChat multiUserChat;
    private String id;
	private XMPPConnection connection;
	private RoomMessageListenser messageListenser;
	private XMPPBaseDataProvider dataProvider;
	private ImageFileOper imageOper;
	/**
	 * TypedGroup.STABLE ("0") for a group, TypedGroup.TEMP ("1") for a journey's temporary group.
	 */
	private String roomtype;
	/**
	 * Members by JID, as last loaded by refreshMembermap.
	 */
	private Map<String, GroupMember> membermap = new HashMap<String, GroupMember>();
	
	/**
	 * No data provider is set here, so dataProvider stays null and sendImage(File, callback)
	 * passes null on to ImageMessageTask.
	 */
	public Group(XMPPConnection connection, String id) {
		init(connection, id);
	}

	/**
	 * A group that can also send images: sent images are stored through the data provider.
	 */
	public Group(XMPPConnection connection, XMPPBaseDataProvider dataProvider, String id) {
		// init runs before the provider is assigned; init never reads dataProvider, so this order
		// does not matter.
		init(connection, id);
		this.dataProvider = dataProvider;
	}
	
	public boolean isReceiveMessage() {
		return receiveMessage;
	}
	public void setReceiveMessage(boolean receiveMessage) {
		this.receiveMessage = receiveMessage;
	}
	
	public String getId(){
		return this.id;
	}
	/**
	 * Each call creates a new MultiUserChat. The listener is cached by room id, so every Group
	 * made for the same id reuses one listener, bound to whatever handler MessageListnerManager
	 * held when that listener was first created.
	 */
	private synchronized void init(XMPPConnection connection, String id ) {
    		this.id = id;
    		this.connection = connection;
            multiUserChat = new MultiUserChat(connection, id);
            messageListenser = MessageListnerManager.getListener(id);
            if(messageListenser != null ) {
			multiUserChat.addMessageListener(messageListenser);
		}
    }

    /**
     * Returns the sent Message, with the id createMessage gave it. Returns null when the
     * connection is not authenticated or sending throws.
     */
    public Message sendMessage(String message) {
        if (!connection.isAuthenticated()) {
        	return null;
        }
        try {
            Message msg = multiUserChat.createMessage();
            msg.setBody(message);
            multiUserChat.sendMessage(msg);
            return msg;
        }catch(Exception e) {
        }
        return null;
    }
    
	/**
	 * The body carries only the type name, and the file key and length travel in a
	 * MultipartPacket. On receipt, RoomMessageHandler reads "key" from that packet. Returns true
	 * once sent and false on an XMPPException.
	 */
	public boolean sendImage(String filekey, long length) {
		MultipartPacket multipartPackt = new MultipartPacket();
		multipartPackt.setParam("key", filekey);
		multipartPackt.setParam("length", length);
		Message message = multiUserChat.createMessage();
		message.setBody(VelremexMessageType.image.toString());
		message.addExtension(multipartPackt);
		try {
			multiUserChat.sendMessage(message);
			return true;
		} catch (XMPPException e) {
			LogAdapter.error(e, "Group voice send");
		}
		return false;
	}
	
	/**
	 * Same wire shape as sendImage, except the duration goes under "length". RoomMessageHandler
	 * reads it back as a String and parses it with Long.valueOf.
	 */
	public boolean sendVoice(String voicekey, long duration) {
		MultipartPacket multipartPackt = new MultipartPacket();
		multipartPackt.setParam("key", voicekey);
		multipartPackt.setParam("length", duration);
		Message message = multiUserChat.createMessage();
		message.setBody(VelremexMessageType.voice.toString());
		message.addExtension(multipartPackt);
		try {
			multiUserChat.sendMessage(message);
			return true;
		} catch (XMPPException e) {
			LogAdapter.error(e, "Group voice send");
		}
		return false;
	}

	public String getRoomtype() {
		return roomtype;
	}

	public void setRoomtype(String roomtype) {
		this.roomtype = roomtype;
	}

	public void setImageOper(ImageFileOper imageOper) {
		this.imageOper = imageOper;
	}

	/**
	 * Enters the room under this user's name; false when the server refuses.
	 */
	public boolean join() {
		try {
			// The nickname is the name part of this connection's JID, which is the same form
			// removeMember uses to kick someone.
			multiUserChat.join(JIDUtils.getName(connection.getUser()));
			return true;
		} catch (XMPPException e) {
			LogAdapter.error(e, "Group join");
			return false;
		}
	}

	/**
	 * Gives up this user's membership of the room (XEP-0045 registration cancel) and leaves it.
	 * 
	 * @throws GroupException (code QUIT) when the server refuses or does not answer
	 */
	public void quit() throws GroupException {
		GroupQuit quit = new GroupQuit();
		quit.setTo(id);
		quit.setType(IQ.Type.SET);
		// The collector is registered before sending, so a reply that arrives at once is still
		// caught.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(quit.getPacketID()));
		IQ reply;
		try {
			connection.sendPacket(quit);
			// nextResult returns null when no reply arrives within the configured timeout, and
			// that case is reported as a failure below.
			reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			// The collector is cancelled even when sendPacket throws, so it does not keep
			// collecting packets.
			collector.cancel();
		}
		if (reply == null || reply.getType() == IQ.Type.ERROR) {
			throw new GroupException("Quit group failed", GroupExceptionCode.QUIT, id);
		}
		// The room is left only after the server has accepted the cancel.
		multiUserChat.leave();
	}

	public void addMember(String jid) throws XMPPException {
		multiUserChat.grantMembership(jid);
	}

	/**
	 * Kicks a member out of the room, telling the reason.
	 */
	public void removeMember(String jid, String reason) throws XMPPException {
		// kickParticipant takes a nickname rather than a JID, so only the name part is passed,
		// matching the nickname set in join.
		multiUserChat.kickParticipant(JIDUtils.getName(jid), reason);
	}

	public Map<String, GroupMember> getMembermap() {
		return membermap;
	}

	/**
	 * Loads the members from the server (GroupMemberDiscovery); null when it does not answer, and
	 * then the last loaded members stay.
	 */
	public Map<String, GroupMember> refreshMembermap() {
		// The discovery helper holds a static connection, so it must point at this group's
		// connection before the query runs.
		GroupMemberDiscovery.setConnection(connection);
		List<GroupMember> members = GroupMemberDiscovery.getMembers(id);
		if (members == null) {
			return null;
		}
		// A new map replaces the old one instead of clearing it, so a map returned earlier keeps
		// its old entries. If two members share a JID, the later one wins.
		membermap = new HashMap<String, GroupMember>();
		for (GroupMember member : members) {
			membermap.put(member.getJid(), member);
		}
		return membermap;
	}

	/**
	 * The room subject, known once joined.
	 */
	public String getRoomNotice() {
		// This is the subject the room last reported to the client, not a fresh server query.
		return multiUserChat.getSubject();
	}

	public void setRoomNotice(String notice) throws XMPPException {
		multiUserChat.changeSubject(notice);
	}

	public String getDescription() throws XMPPException {
		return getInfo().getDescription();
	}

	public void setDescription(String description) throws XMPPException {
		// The room's configuration form is fetched, an answer form is built from it, the
		// description field is filled in, and the form is sent back. Each step is a server round
		// trip.
		Form form = multiUserChat.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_roomdesc", description);
		multiUserChat.sendConfigurationForm(form);
	}

	public String getCreateDate() throws XMPPException {
		return getInfo().getCreatedate();
	}

	private GroupInfo getInfo() throws XMPPException {
		// Every call makes a new disco#info request to the room JID, with no caching.
		return new GroupInfo(ServiceDiscoveryManager.getInstanceFor(connection).discoverInfo(id));
	}

	/**
	 * Sends an image to the room: stored at once as sent ("2101"), uploaded and sent in the
	 * background, then reported to the callback (see ImageMessageTask). Null when it could not be
	 * stored.
	 */
	public XMPPMessage sendImage(File image, XMPPSendMessageCallback callback) {
		// This anonymous task routes its send through the room. "2101" is the status stored for a
		// sent image, and start returns null when nothing could be stored.
		XMPPResultObject stored = new ImageMessageTask() {
			@Override
			protected boolean send(Message message) throws XMPPException {
				multiUserChat.sendMessage(message);
				return true;
			}
		}.start(multiUserChat.createMessage(), image, connection.getUser(), id, "2101", dataProvider, imageOper, callback);
		return stored == null ? null : stored.getMessage();
	}
}
