/*
 * Callback contract for roster changes and presence updates. ClientRosterListener calls one method
 * here for each Smack RosterListener event.
 */
package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

/**
 * 好友相关处理器
 * 
 */
public interface ClientRosterHandler extends VelremexHandler {

	/**
	 * Receives the addresses (JIDs) that were added to the roster.
	 */
	public void entriesAddedhandle(Collection<String> addresses);

	public void entriesUpdatedhandle(Collection<String> addresses);

	public void entriesDeletedhandle(Collection<String> addresses);

	/**
	 * Receives each presence change of a roster contact.
	 */
	public void presencehandle(Presence presence);

}
