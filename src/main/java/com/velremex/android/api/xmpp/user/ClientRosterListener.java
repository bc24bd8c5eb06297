/*
 * Adapts Smack's RosterListener to ClientRosterHandler. Each of the four roster events is passed
 * unchanged to the matching handler method, so the handler decides what each event means.
 */
package com.velremex.android.api.xmpp.user;

import java.util.Collection;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public class ClientRosterListener implements RosterListener {
	
	/**
	 * Set once in the constructor. A null handler makes every event callback throw
	 * NullPointerException.
	 */
	private ClientRosterHandler rosterHanlder;
	
	/**
	 * The handler is stored by reference and shared with whoever else holds it.
	 */
	public ClientRosterListener(ClientRosterHandler rosterHanlder) {
		this.rosterHanlder = rosterHanlder;
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
		rosterHanlder.entriesAddedhandle(addresses);
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		rosterHanlder.entriesUpdatedhandle(addresses);
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		rosterHanlder.entriesDeletedhandle(addresses);
	}

	@Override
	public void presenceChanged(Presence presence) {
		rosterHanlder.presencehandle(presence);
	}

}
