package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Image attachment of a locally stored message: the Base64 thumbnail (data) and the file key.
 * It is written as a multipart element, so MessageParser.parseMultiMessage reads both back as
 * parameters of the stored message.
 */
public class ImagePacket implements PacketExtension {

	private String data;

	private String key;

	public void setData(String data) {
		this.data = data;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getElementName() {
		return MultipartPacket.ELEMENT;
	}

	@Override
	public String getNamespace() {
		return MultipartPacket.NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
		if (data != null) {
			buf.append("<data>").append(StringUtils.escapeForXML(data)).append("</data>");
		}
		if (key != null) {
			buf.append("<key>").append(StringUtils.escapeForXML(key)).append("</key>");
		}
		return buf.append("</").append(getElementName()).append(">").toString();
	}
}
