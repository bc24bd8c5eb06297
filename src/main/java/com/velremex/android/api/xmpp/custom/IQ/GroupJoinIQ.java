/*
 * An IQ whose payload is an empty roomjoin element in its own namespace. It carries no fields.
 */
package com.velremex.android.api.xmpp.custom.IQ;

public class GroupJoinIQ extends VelremexIQ {

	public static final String ELEMENT = "roomjoin";
	public static final String NAMESPACE = "http://www.velremex.cn/group/join";
	
	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
}
