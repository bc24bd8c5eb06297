/*
 * Prints each roster event to standard output: the sender and type for a presence, and the address
 * collection for added, updated and deleted entries.
 */
package com.velremex.android.api.xmpp.user.impl;

import com.velremex.android.api.xmpp.user.ClientRosterHandler;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

public class ClientRosterHandlerImpl implements ClientRosterHandler{

	@Override
	public void presencehandle(Presence presence) {
		// Reads getFrom and getType, so presence must be non-null.
		System.out.println("presence state:"+presence.getFrom()+":"+presence.getType());
	}

	@Override
	public void entriesUpdatedhandle(Collection<String> addresses) {
		System.out.println("entriesUpdatedhandle invoked:"+addresses);
	}

	@Override
	public void entriesDeletedhandle(Collection<String> addresses) {
		// The deleted-entries line ends with an extra closing bracket after the collection's text.
		System.out.println("entriesDeletedhandle invoked:"+addresses+"]");
	}

	@Override
	public void entriesAddedhandle(Collection<String> addresses) {
		System.out.println("entriesAddedhandle invoked:"+addresses);
	}

}
