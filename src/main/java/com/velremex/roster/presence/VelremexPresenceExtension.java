package com.velremex.roster.presence;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Validation message carried by a subscription presence.
 */
public class VelremexPresenceExtension implements PacketExtension {

	public static final String ELEMENT = "validation";
	public static final String NAMESPACE = "http://www.velremex.cn/roster/presence/validationmsg";

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if (message != null) {
			buf.append("<message>").append(StringUtils.escapeForXML(message)).append("</message>");
		}
		return buf.append("</").append(ELEMENT).append(">").toString();
	}
}
