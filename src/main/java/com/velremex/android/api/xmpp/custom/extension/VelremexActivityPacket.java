/*
 * Builds the activity extension attached to a message. Eight optional text fields are filled by
 * setters, and toXML writes each one that is set as a child of the activity element in its
 * namespace. Only setters exist, so the packet is built to be sent. A receiver matches it by the
 * element name and the namespace.
 */
package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Official activity system message: its fields travel as child elements of text.
 */
public class VelremexActivityPacket implements PacketExtension {

	public static final String ELEMENT = "activity";
	public static final String NAMESPACE = "http://www.velremex.cn/activity";

	private String id;
	private String name;
	private String remark;
	private String url;
	private String begintime;
	private String endtime;
	private String webimage;
	private String clientimage;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setWebimage(String webimage) {
		this.webimage = webimage;
	}

	public void setClientimage(String clientimage) {
		this.clientimage = clientimage;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * Null fields are left out.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// Children are written in this fixed order. For example, with only id "7" and url "a?b&c"
		// set, the output is the activity element holding <id>7</id><url>a?b&amp;c</url>.
		String[][] children = { { "id", id }, { "name", name }, { "remark", remark }, { "url", url },
				{ "begintime", begintime }, { "endtime", endtime }, { "webimage", webimage }, { "clientimage", clientimage } };
		for (String[] child : children) {
			// Skipping null values keeps unset fields out instead of writing empty elements.
			// Escaping stops text such as & or < from breaking the XML.
			if (child[1] != null) {
				buf.append("<").append(child[0]).append(">").append(StringUtils.escapeForXML(child[1])).append("</").append(child[0]).append(">");
			}
		}
		return buf.append("</").append(ELEMENT).append(">").toString();
	}
}
