/*
 * Models a request to join a group, and its later status, as a custom IQ payload. Callers fill the
 * fields through setters, then getChildElementXML writes them under the apply root in a fixed
 * order. groupid, applytime, applicant and state are always present, and jnyid, display,
 * groupname, passby and sendtime follow only when non-null. getElement returns the same root name,
 * and the nested State class lists the codes written into the state element.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.util.JIDUtils;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 群申请
 * 
 */
public class GroupApplyIQ extends VelremexIQ {

	public static final String ELEMENT = "apply";

	public static final String NAMESPACE = "http://www.velremex.cn/group/apply";

	private String applicant;

	private String applytime;

	private String state;

	private String jnyid;
	
	private String name;
	
	private String passby;
	
	private String groupid;
	
	private String sendtime;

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
		// Unlike the other setters, this stores the result of JIDUtils.getName for the argument
		// rather than the argument itself, so getGroupid can return a different string than the
		// one passed in.
		this.groupid = JIDUtils.getName(groupid);
	}

	/**
	 * @return 申请人
	 */
	public String getApplicant() {
		return applicant;
	}

	/**
	 * @param applicant 申请人
	 */
	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	/**
	 * @return 申请时间
	 */
	public String getApplytime() {
		return applytime;
	}

	/**
	 * @param applytime 申请时间
	 */
	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}

	/**
	 * @return 申请状态
	 */
	@Override
	public String getState() {
		return state;
	}

	/**
	 * @param state 申请状态
	 */
	public void setState(String state) {
		this.state = state;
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
	public String getName() {
		return name;
	}

	/**
	 * @param name 群名
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 通过方式
	 */
	public String getPassby() {
		return passby;
	}

	/**
	 * @param passby 通过方式
	 */
	public void setPassby(String passby) {
		this.passby = passby;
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
		// These four fields go through clearNull before escaping, so their elements are written
		// even when the field was never set.
		sb.append("<groupid>").append(StringUtils.escapeForXML(clearNull(groupid))).append("</groupid>");
		sb.append("<applytime>").append(StringUtils.escapeForXML(clearNull(applytime))).append("</applytime>");
		sb.append("<applicant>").append(StringUtils.escapeForXML(clearNull(applicant))).append("</applicant>");
		sb.append("<state>").append(StringUtils.escapeForXML(clearNull(state))).append("</state>");
		if (jnyid != null) {
			sb.append("<jnyid>").append(StringUtils.escapeForXML(jnyid)).append("</jnyid>");
		}
		if (display != null) {
			sb.append("<display>").append(StringUtils.escapeForXML(display)).append("</display>");
		}
		// The name field is written under the groupname tag, not name, so anything reading this
		// payload must look for groupname.
		if (name != null) {
			sb.append("<groupname>").append(StringUtils.escapeForXML(name)).append("</groupname>");
		}
		if (passby != null) {
			sb.append("<passby>").append(StringUtils.escapeForXML(passby)).append("</passby>");
		}
		if (sendtime != null) {
			sb.append("<sendtime>").append(StringUtils.escapeForXML(sendtime)).append("</sendtime>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	/**
	 * Status codes "0" to "6" for the state element. They are strings, so compare with equals, for
	 * example State.ACCEPTE.equals(getState()) for "1".
	 */
	public class State {
		public static final String REFUSE = "2";
		public static final String ACCEPTE = "1";
		public static final String APPLYING = "0";
		public static final String IGNORE = "3";
		public static final String APPLY_PASSBY = "4";
		public static final String PASSBY = "5";
		public static final String PASSBY_FAILED = "6";
	}

	@Override
	public String toString() {
		// Leaves out name, passby, sendtime and display, so a log line built from this does not
		// show them.
		return "GroupApplyIQ [groupid=" + groupid + ", applicant=" + applicant + ", applytime=" + applytime + ", state=" + state + ", jnyid=" + jnyid + "]";
	}
}
