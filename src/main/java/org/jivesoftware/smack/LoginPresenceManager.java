/*
 * One-method hook that is given a connection and its configuration to deal with presence.
 */
package org.jivesoftware.smack;

public interface LoginPresenceManager {
	public void dealPresence(XMPPConnection connection,ConnectionConfiguration config);
}
