/*
 * Smack PacketListener that passes each packet unchanged to SubscriptionRequestsHandler.handle.
 * That method casts the packet to Presence, so only presence packets may be delivered here.
 */
package com.velremex.android.api.xmpp.user;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SubscriptionRequestsListener implements PacketListener{

	private SubscriptionRequestsHandler subscriptionRequestsHandler;
	
	public SubscriptionRequestsListener(SubscriptionRequestsHandler subscriptionRequestsHandler) {
		this.subscriptionRequestsHandler=subscriptionRequestsHandler;
	}
	
	@Override
	public void processPacket(Packet packet) {
		subscriptionRequestsHandler.handle(packet);
	}
}
