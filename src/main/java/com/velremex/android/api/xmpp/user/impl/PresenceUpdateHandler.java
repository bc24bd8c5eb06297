/*
 * Subscription and presence handler for a User. Every callback has an empty body, so all
 * subscription requests and presence changes are received and dropped. Only the superclass
 * constructor uses the User.
 */
package com.velremex.android.api.xmpp.user.impl;

import com.velremex.android.api.xmpp.user.SubscriptionRequestsHandler;
import com.velremex.android.api.xmpp.user.User;

import org.jivesoftware.smack.packet.Presence;

public class PresenceUpdateHandler extends SubscriptionRequestsHandler{

	public PresenceUpdateHandler(User user) {
		super(user);
	}

	/**
	 * No reply is sent here, so a subscription request handled by this class gets no answer.
	 */
	@Override
	public void subscribe(Presence presence, String fromsource,String uuid, String account) {
		
	}

	@Override
	public void subscribed(Presence presence, String fromsource,
			String uuid, String account) {
		
	}

	@Override
	public void unsubscribed(Presence presence, String fromsource,
			String uuid, String account) {
		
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
