/*
 * Supplies the child payload of an IQ that asks to cancel a registration. It always returns the
 * fixed query element in the jabber:iq:register namespace holding one empty remove element, and
 * prints that text to standard output each time it is built.
 */
package com.velremex.android.api.xmpp.chat.room.bean;

import org.jivesoftware.smack.packet.IQ;

public class GroupQuit extends IQ {
	private static final String ELEMENT = "query";
	private static final String NAMESPACE = "jabber:iq:register";
	private static final String REMOVE = "remove";

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(ELEMENT);
		sb.append(" xmlns=\"").append(NAMESPACE);
		sb.append("\">");
		sb.append("<").append(REMOVE).append(" />");
		sb.append("</").append(ELEMENT).append(">");
		System.out.println(sb.toString());
		return sb.toString();
	}

}
