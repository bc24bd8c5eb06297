/*
 * Carries an openid and a state code as the payload of a custom IQ. Each value becomes an escaped
 * child element of the openid root only when it is non-null, so an instance with neither set
 * serializes to an empty root element.
 */
package com.velremex.android.api.xmpp.custom.IQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * openid 相关iq
 * 
 */
public class UserOpenidIQ extends VelremexIQ {

	public static final String ELEMENT = "openid";

	public static final String NAMESPACE = "http://www.velremex.cn/session/openid";

	private String openid;

	private String state;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	/**
	 * Overrides the parent's state accessor with this class's own field.
	 */
	@Override
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(ELEMENT);
		sb.append(" xmlns=\"").append(NAMESPACE);
		sb.append("\">");
		if (openid != null) {
			sb.append("<openid>").append(StringUtils.escapeForXML(openid)).append("</openid>");
		}
		if (state != null) {
			sb.append("<state>").append(StringUtils.escapeForXML(state)).append("</state>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	/**
	 * Codes for the state element: "1" for success and "0" for failure. Compare them with equals,
	 * since they are strings.
	 */
	public class State {
		public static final String SUCCESS = "1";
		public static final String FAILED = "0";
	}

}
