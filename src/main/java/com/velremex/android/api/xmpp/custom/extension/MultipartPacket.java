package com.velremex.android.api.xmpp.custom.extension;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Message attachment (image or voice key and length, receipt key): each parameter is one child
 * element holding its value as text, e.g. {@code <multipart xmlns="..."><key>k</key><length>3</length></multipart>}.
 */
public class MultipartPacket implements PacketExtension {

	public static final String ELEMENT = "multipart";
	public static final String NAMESPACE = "http://www.velremex.cn/multipart";

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	/**
	 * Values are kept as text, so a sent packet holds the same values as one parsed back.
	 */
	public void setParam(String name, Object value) {
		params.put(name, String.valueOf(value));
	}

	public Map<String, Object> getParamMap() {
		return params;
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
		for (Map.Entry<String, Object> param : params.entrySet()) {
			buf.append("<").append(param.getKey()).append(">")
					.append(StringUtils.escapeForXML((String) param.getValue()))
					.append("</").append(param.getKey()).append(">");
		}
		return buf.append("</").append(ELEMENT).append(">").toString();
	}
}
