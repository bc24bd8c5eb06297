package com.velremex.android.api.xmpp.chat.room.bean;

import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.user.VelremexMessageType;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Wraps one multi-user chat room. Its listener comes from MessageListnerManager, so every Group
 * built for the same id shares one listener.
 */
public class Group {
	public static RoomMessageHandler defaultRoomMessageHanlder;
	public static void setDefaultRoomMessageHandler(RoomMessageHandler messageHandler){
		defaultRoomMessageHanlder = messageHandler;
	}
	private boolean receiveMessage = true;
	static final String TAG = "Group";
    private MultiUserChat multiUserChat;
    private String id;
	private XMPPConnection connection;
	private RoomMessageListenser messageListenser;
	
	public Group(XMPPConnection connection, String id) {
		init(connection, id);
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
	 * Must run before any send method. Building a second Group for the same id registers the same
	 * shared listener on a new MultiUserChat.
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
     * Returns null when the connection is not authenticated or sending fails, and otherwise
     * returns the sent Message.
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
	 * Sends a message whose body is the type name and whose MultipartPacket carries "key" and
	 * "length". RoomMessageHandler reads "key" for images and both keys for voice.
	 */
	public boolean sendImage(String filekey, long length) {
		MultipartPacket multipartPackt = new MultipartPacket();
		multipartPackt.setParam("key", filekey);
		// The receiving side reads length back as a String and parses it.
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
	 * Unlike sendMessage, this does not check authentication and returns false only on
	 * XMPPException.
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
}
