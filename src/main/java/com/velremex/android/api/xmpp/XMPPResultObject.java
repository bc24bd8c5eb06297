/*
 * Holds a packet, a message and a packet id together as one result value, exposed both as public
 * fields and through accessors.
 */
package com.velremex.android.api.xmpp;

import org.jivesoftware.smack.packet.Packet;

public final class XMPPResultObject {
	public Packet packet;
	public XMPPMessage message;
	public String packId;
	
	/**
	 * Starts with an empty id and a null packet and message, so callers must check for null before
	 * using them.
	 */
	public XMPPResultObject() {
		setPackId("");
		setPacket(null);
		setMessage(null);
	}
	
	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public Packet getPacket() {
		return packet;
	}
	
	public void setPacket(Packet packet) {
		this.packet = packet;
	}

	public XMPPMessage getMessage() {
		return message;
	}

	public void setMessage(XMPPMessage message) {
		this.message = message;
	}
}
