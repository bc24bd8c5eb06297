package com.velremex.android.api.xmpp.account;

import com.velremex.speciallogin.SpecialPlainMechanism;

import org.jivesoftware.smack.LoginPresenceManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Logs a user in, visible or stealth.
 */
public class AccountManager {

	static {
		// PLAIN that carries a third-party login's data too.
		SASLAuthentication.registerSASLMechanism("PLAIN", SpecialPlainMechanism.class);
	}

	/**
	 * Logs in, then lets the presence manager make the session visible or stealth. Smack's login
	 * takes no presence hook, so the hook runs right after it; the connection's configuration is
	 * not reachable from here, so none is passed.
	 * 
	 * @throws XMPPException when the server refuses the login
	 */
	public static void stealthLogin(XMPPConnection connection, String username, String password,
			LoginPresenceManager manager) throws XMPPException {
		connection.login(username, password);
		manager.dealPresence(connection, null);
	}
}
