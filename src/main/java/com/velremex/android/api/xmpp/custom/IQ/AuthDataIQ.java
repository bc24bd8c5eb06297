/*
 * An auth IQ that carries openid, accesstoken and a state. Only fields that are set become child
 * elements.
 */
package com.velremex.android.api.xmpp.custom.IQ;

public class AuthDataIQ extends VelremexIQ {

	public static final String ELEMENT = "authdata";
	public static final String NAMESPACE = "http://www.velremex.cn/session/auth";

	/**
	 * Values for the state field: "1" means success and "0" means failure.
	 */
	public class State{
		public static final String SUCCESS = "1";
		public static final String FAILED = "0";
	}
	
	private String openid;
	private String accesstoken;
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getAccesstoken() {
		return accesstoken;
	}
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	
	private String state;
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
		// Null fields are left out. For example, with only openid "x" set, the result is <authdata
		// xmlns="…"><openid>x</openid></authdata>.
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		if(openid != null) {
			buf.append("<openid>").append(openid).append("</openid>");
		}
		if(accesstoken != null) {
			buf.append("<accesstoken>").append(accesstoken).append("</accesstoken>");
		}
		if(state != null) {
			buf.append("<state>").append(state).append("</state>");
		}
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
}
