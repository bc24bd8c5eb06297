package com.velremex.speciallogin;

import java.io.IOException;

import javax.security.sasl.SaslException;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.sasl.SASLPlainMechanism;
import org.jivesoftware.smack.util.StringUtils;

/**
 * SASL PLAIN that, for a special (third-party) login, also carries VelremexLogin's login data in
 * its auth element, as the Smack the app was written against did; Smack 3.2.1 sends PLAIN alone.
 */
public class SpecialPlainMechanism extends SASLPlainMechanism {

	public SpecialPlainMechanism(SASLAuthentication saslAuthentication) {
		super(saslAuthentication);
	}

	@Override
	protected void authenticate() throws IOException, XMPPException {
		VelremexLogin login = VelremexLogin.getInstance();
		if (!login.isSpecial()) {
			super.authenticate();
			return;
		}
		String response;
		try {
			response = sc.hasInitialResponse() ? StringUtils.encodeBase64(sc.evaluateChallenge(new byte[0]), false) : "";
		} catch (SaslException e) {
			throw new XMPPException("SASL authentication failed", e);
		}
		final String auth = "<auth mechanism=\"" + getName() + "\" xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">" + response
				+ login.toXml() + "</auth>";
		getSASLAuthentication().send(new Packet() {
			@Override
			public String toXML() {
				return auth;
			}
		});
	}
}
