/*
 * Carries a user id in a custom IQ request for personal info. getChildElementXML renders it as the
 * payload under the personal element and namespace, and getElement reports that same element name.
 */
package com.velremex.android.api.xmpp.custom.IQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 获取用户信息
 */
public class PersonalIQ extends VelremexIQ {

	public static final String ELEMENT = "personal";

	public static final String NAMESPACE = "http://www.velremex.cn/personalinfo";

	private String userid;

	/**
	 * @return 用户id
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid 用户id
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(ELEMENT);
		sb.append(" xmlns=\"").append(NAMESPACE);
		sb.append("\">");
		// The userid element is always written, after clearNull and escaping, while display is
		// written only when it is set.
		sb.append("<userid>").append(StringUtils.escapeForXML(clearNull(userid))).append("</userid>");
		if (display != null) {
			sb.append("<display>").append(StringUtils.escapeForXML(display)).append("</display>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	@Override
	public String toString() {
		return "PersonalIQ [userid=" + userid + "]";
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

}
