/*
 * Carries a transfer of group ownership to another member, and its outcome, as a custom IQ payload
 * under the ownerexchange root. Setters store values unchanged and getElement returns the root
 * name. The nested State class lists the outcome strings.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 群主转让
 * 
 */
public class OwnerExchangeIQ extends VelremexIQ {

	public static final String ELEMENT = "ownerexchange";

	public static final String NAMESPACE = "http://www.velremex.cn/ownerexchange";

	private String groupid;

	private String jnyid;

	private String groupname;

	private String receiver;
	
	private String sendtime;

	private String reason;
	
	private String state;
	
	/**
	 * @return 群id
	 */
	public String getGroupid() {
		return groupid;
	}

	/**
	 * @param groupid 群id
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * @return 会话id
	 */
	public String getJnyid() {
		return jnyid;
	}

	/**
	 * @param jnyid 会话id
	 */
	public void setJnyid(String jnyid) {
		this.jnyid = jnyid;
	}

	/**
	 * @return 群名
	 */
	public String getGroupname() {
		return groupname;
	}

	/**
	 * @param groupname 群名
	 */
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	/**
	 * @return 接收者
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver 接收者
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * @return 发送时间
	 */
	public String getSendtime() {
		return sendtime;
	}

	/**
	 * @param sendtime 发送时间
	 */
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	/**
	 * @return 原因
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @param reason 原因
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Overrides the parent accessor with this class's own state field, which is meant to hold one
	 * of the State strings.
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
		
		// All seven fields pass through clearNull, so every element is always written in this
		// fixed order no matter which setters were called. A new field only reaches the payload
		// once it is appended here too.
		sb.append("<groupid>").append(StringUtils.escapeForXML(clearNull(groupid))).append("</groupid>");
		sb.append("<jnyid>").append(StringUtils.escapeForXML(clearNull(jnyid))).append("</jnyid>");
		sb.append("<groupname>").append(StringUtils.escapeForXML(clearNull(groupname))).append("</groupname>");
		sb.append("<receiver>").append(StringUtils.escapeForXML(clearNull(receiver))).append("</receiver>");
		sb.append("<sendtime>").append(StringUtils.escapeForXML(clearNull(sendtime))).append("</sendtime>");
		sb.append("<reason>").append(StringUtils.escapeForXML(clearNull(reason))).append("</reason>");
		sb.append("<state>").append(StringUtils.escapeForXML(clearNull(state))).append("</state>");
		
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Lists all seven fields, matching what getChildElementXML writes.
		return "OwnerExchangeIQ [groupid=" + groupid + ", jnyid=" + jnyid + ", groupname=" + groupname + ", receiver=" + receiver + ", sendtime=" + sendtime + ", reason=" + reason + ", state=" + state + "]";
	}

	/**
	 * Outcome strings for the state element: failed, success and received.
	 */
	public class State{
		public static final String FAILED = "failed";
		public static final String SUCCESS = "success";
		public static final String RECEIVED = "received";
	}
}
