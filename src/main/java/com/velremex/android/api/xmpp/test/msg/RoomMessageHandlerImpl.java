/*
 * Handles group-room messages for a user. Text messages are printed with the sender and body, and
 * image messages are accepted and ignored.
 */
package com.velremex.android.api.xmpp.test.msg;

import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.user.User;

import org.jivesoftware.smack.packet.Message;

public class RoomMessageHandlerImpl extends RoomMessageHandler {

	public RoomMessageHandlerImpl(User user) {
		super(user);
	}

	@Override
	public void receiveText(XMPPMessage bean, Message msg) {
		// Reads sender and body from the raw Smack message rather than from the XMPPMessage bean.
		System.out.println("[Group]From:"+msg.getFrom()+"    Message:"+msg.getBody());
	}

	/**
	 * Nothing is done for images, so room images leave no trace in this handler.
	 */
	@Override
	public void receiveImage(XMPPMessage message, Message msg) {
	}

}
