/*
 * Subclasses implement only the message-and-code callback; the generic one does nothing.
 */
package com.velremex.android.api.xmpp;

public abstract class XMPPSendMessageCallback extends XMPPCallback{

	@Override
	public void callback(int code, Object obj) {}

	public abstract void callback(XMPPMessage message, int code);

}
