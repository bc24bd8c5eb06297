/*
 * An IQ whose payload is a self-closing ping element in its own namespace. It carries no fields.
 */
package com.velremex.android.api.xmpp.custom.IQ;

public class Ping extends VelremexIQ {

	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "http://www.velremex.cn/session/ping";
	
	@Override
	public String getChildElementXML() {
		return new StringBuffer().append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"/>").toString();
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}
}
