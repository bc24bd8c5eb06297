/*
 * Subscription handler that auto-accepts friend requests by sending back a subscribed presence. It
 * prints accept and reject notices, and ignores availability events for contacts and groups.
 */
package com.velremex.android.api.xmpp.user.impl;

import com.velremex.android.api.xmpp.user.SubscriptionRequestsHandler;
import com.velremex.android.api.xmpp.user.User;

import org.jivesoftware.smack.packet.Presence;

public class SubscriptionRequestsHandlerImpl extends SubscriptionRequestsHandler{
	
	/**
	 * Keeps its own copy of the User so that subscribe can send packets through it.
	 */
	private User user;
	
	public SubscriptionRequestsHandlerImpl(User user) {
		super(user);
		this.user = user;
	}

	@Override
	public void subscribe(Presence presence, String fromsource,String uuid, String account) {
		System.out.println(presence.getFrom()+"请求加你为好友");
		// Reuses the incoming Presence object rather than building a new one, so its type and
		// recipient are changed in place for any other holder.
		Presence response = presence;
		response.setType(Presence.Type.subscribed);
		// Addresses the reply to the requester. getFrom is read before the packet is sent, so it
		// still holds the sender.
		response.setTo(presence.getFrom());
		user.sendPacket(response);
		// This line runs right after sending and prints the same JID as the requester.
		System.out.println(presence.getFrom()+"同意了你的好友请求");
	}

	@Override
	public void subscribed(Presence presence, String fromsource,
			String uuid, String account) {
		System.out.println(presence.getFrom()+"同意了你的好友请求");
	}

	@Override
	public void unsubscribed(Presence presence, String fromsource,
			String uuid, String account) {
		// Only prints the rejection and does not change the roster.
		System.out.println(presence.getFrom()+"拒绝了你的好友请求");
	}

	@Override
	public void available(Presence presence) {
	}

	@Override
	public void unavailable(Presence presence) {
	}

	@Override
	public void groupAvailable(Presence presence) {
	}

	@Override
	public void groupUnavailable(Presence presence) {
	}
	
	
}
