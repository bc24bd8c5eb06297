package com.velremex.android.api.xmpp.chat.room;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorPacketHandler;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorType;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageOper;

import java.util.Map;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Base for group-chat handlers. handle is final, so subclasses only see parsed text, image and
 * voice messages through the receive methods: the fields of each message, and, when the user
 * has a data provider, also the stored message with the packet.
 */
public abstract class RoomMessageHandler implements VelremexHandler {
	private ErrorPacketHandler mErrorPacketHandler;
	private User user;
	
	public RoomMessageHandler(User user) {
		this.user = user;
		mErrorPacketHandler = user.getErrorPacketHandler();
	}
	/**
	 * A packet whose sender yields no source is ignored completely. An error packet is reported
	 * only when its bare sender equals its bare recipient.
	 */
	public final void handle(Packet packet) {
		if(JIDUtils.getSource(packet.getFrom()) != null) {
			if(packet.getError() == null) {
				// Echoes of our own group messages stop here, so subclasses never receive them.
				if(this.user.getUsername().equals(JIDUtils.getSource(packet.getFrom()))) {// sent by myself
					Message message = ((Message)packet);
					LogAdapter.info("FORM  MYSELF:" + message.getBody());
					return;
				}
				try{
					// Every packet reaching this point is assumed to be a Message.
					Message msg = ((Message)packet);
					if(JIDUtils.isGroup(msg.getFrom())) {
						VelremexMessageType type = MessageOper.getMsgType(msg);
						String groupId = JIDUtils.getName(msg.getFrom());
						String from = JIDUtils.getSource(msg.getFrom());
						String content = msg.getBody();
						// A missing or non-numeric sendtime property throws here, so no receive
						// method is called for that message.
						long sendTime = Long.valueOf((String) msg.getProperty("sendtime"));
						switch (type) {
						case text :
							this.receiveText(groupId , from, content, sendTime);
							received(msg, false);
							break;
						case image:
							String key = (String) MessageOper.getMultipartPacket(msg).get("key");
							this.receiveImage(groupId, from , key , sendTime);
							received(msg, true);
							break;
						case voice:
							Map<String, Object> mulp = MessageOper.getMultipartPacket(msg);
							key = (String) mulp.get("key");
							// The voice length arrives as a string in the multipart map and is
							// parsed to a long.
							long length = Long.valueOf((String)mulp.get("length"));
							this.receiveVoice(groupId, from , key , length, sendTime);
							break;
						default:
							break;
						}
					}
				}catch(Exception e) { 
					LogAdapter.info("GROUP MESSAGE NOT HANDLED:" + e);
				}
			} else {
				if(JIDUtils.genBareJID(packet.getFrom()).equals(JIDUtils.genBareJID(packet.getTo()))) {// error returned for our own group message, report it to the client
					this.mErrorPacketHandler.handle(packet.getPacketID(), ErrorType.GROUPMESSAGE);
				}
			}
		}
	}

	/**
	 * Stores the message as received ("2110" text, "2111" image) when the user has a data
	 * provider, and passes the stored message on.
	 */
	private void received(Message msg, boolean image) {
		XMPPBaseDataProvider dataProvider = user.getDataProvider();
		if (dataProvider != null) {
			XMPPMessage bean = dataProvider.save(msg, image ? "2111" : "2110", false);
			if (image) {
				receiveImage(bean, msg);
			} else {
				receiveText(bean, msg);
			}
		}
	}

	public void receiveText(String groupId, String from, String message ,long sendTime) {}
	
	public void receiveImage(String groupId, String from ,String key ,long sendTime) {}


	public void receiveVoice(String groupId, String from , String key , long length, long sendTime) {}

	public void receiveText(XMPPMessage message, Message msg) {}

	public void receiveImage(XMPPMessage message, Message msg) {}
}
