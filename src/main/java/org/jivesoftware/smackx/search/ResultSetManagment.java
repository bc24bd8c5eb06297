/*
 * Packet extension for result-set paging: toXML writes a set element in the rsm namespace that
 * holds the index and max values.
 */
package org.jivesoftware.smackx.search;

import org.jivesoftware.smack.packet.PacketExtension;

public class ResultSetManagment implements PacketExtension {
	private static final String ELEMENT = "set";
	private static final String NAMESPACE = "http://jabber.org/protocol/rsm";
	
	/**
	 * Both fields default to 0 and are written as they are, with no range check.
	 */
	private int index;
	private int max;
	
	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * For example, index 20 and max 10 give <set xmlns=...><index>20</index><max>10</max></set>.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT);
		sb.append(" xmlns=\"").append(NAMESPACE).append("\">");
		sb.append("<index>").append(index).append("</index>");
		sb.append("<max>").append(max).append("</max>");
		sb.append("</").append(ELEMENT).append(">");
		
		return sb.toString();
	}
}
