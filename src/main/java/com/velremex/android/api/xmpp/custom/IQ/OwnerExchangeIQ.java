/*
 * Carries a group's ownerexchange request: group, journey id, group name, receiver, send time,
 * reason and state. Its XML always contains all seven child elements, in that fixed order, and
 * every value passes through VelremexIQ.clearNull and then XML escaping.
 */
package com.velremex.android.api.xmpp.custom.IQ;

import org.jivesoftware.smack.util.StringUtils;

public class OwnerExchangeIQ extends VelremexIQ {

	public static final String ELEMENT = "ownerexchange";
	public static final String NAMESPACE = "http://www.velremex.cn/ownerexchange";

	/**
	 * Values for the state field: "success", "failed" and "received".
	 */
	public class State{
		public static final String SUCCESS = "success";
		public static final String FAILED = "failed";
		public static final String RECEIVED = "received";
	}
	
	private String groupid;
	private String jnyid;
	private String groupname;
	private String receiver;
	/**
	 * Kept as a String here and written as given, unlike the long send time in RoleGrantIQ and
	 * GroupApplyIQ.
	 */
	private String sendtime;
	private String reason;
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getJnyid() {
		return jnyid;
	}
	public void setJnyid(String jnyid) {
		this.jnyid = jnyid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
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
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// clearNull from VelremexIQ decides what an unset field becomes, since each element is
		// emitted regardless.
		buf.append("<groupid>").append(StringUtils.escapeForXML(clearNull(groupid))).append("</groupid>");
		// escapeForXML turns characters such as '&' and '<' into entities, so a group name
		// containing them cannot break the element.
		buf.append("<jnyid>").append(StringUtils.escapeForXML(clearNull(jnyid))).append("</jnyid>");
		buf.append("<groupname>").append(StringUtils.escapeForXML(clearNull(groupname))).append("</groupname>");
		buf.append("<receiver>").append(StringUtils.escapeForXML(clearNull(receiver))).append("</receiver>");
		buf.append("<sendtime>").append(StringUtils.escapeForXML(clearNull(sendtime))).append("</sendtime>");
		buf.append("<reason>").append(StringUtils.escapeForXML(clearNull(reason))).append("</reason>");
		// State is written last. A reader that matches elements by position relies on this order.
		buf.append("<state>").append(StringUtils.escapeForXML(clearNull(state))).append("</state>");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
	@Override
	public String toString() {
		// Lists every field for display.
		return "OwnerExchangeIQ [groupid=" + groupid + ", jnyid=" + jnyid + ", groupname=" + groupname + ", receiver="
				+ receiver + ", sendtime=" + sendtime + ", reason=" + reason + ", state=" + state + "]";
	}
}
