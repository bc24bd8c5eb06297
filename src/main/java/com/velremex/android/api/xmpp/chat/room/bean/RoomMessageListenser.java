/*
 * A PacketListener that passes each room packet on to its RoomMessageHandler. It does nothing when
 * no handler was set, or when its flag is false. The flag starts true.
 */
package com.velremex.android.api.xmpp.chat.room.bean;

import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RoomMessageListenser implements PacketListener {
	
	private RoomMessageHandler roomMessageHanlder;
	
	public RoomMessageListenser(RoomMessageHandler roomMessageHanlder){
		this.roomMessageHanlder = roomMessageHanlder;
	}
	@Override
	public void processPacket(Packet packet) {
		if(isReceiveMessage() && roomMessageHanlder != null) {
			roomMessageHanlder.handle(packet);
		}
	}

	private boolean isReceiveMessage = true;

	public boolean isReceiveMessage() {
		return isReceiveMessage;
	}
}
