/*
 * Carries a change of a member's role in a group, and its outcome, as a custom IQ payload under
 * the rolegrant root. Role holds the role codes used for oldrole and newrole, and State holds the
 * outcome strings. getElement returns the root name.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 角色授权
 * 
 */
public class RoleGrantIQ extends VelremexIQ {

	public static final String ELEMENT = "rolegrant";

	public static final String NAMESPACE = "http://www.velremex.cn/rolegrant";

	/**
	 * Role codes as strings: "-1" none, "1" member, "2" accountant and "15" owner. Compare them
	 * with equals, for example Role.OWNER.equals(getNewrole()).
	 */
	public class Role {
		public static final String NONE = "-1";
		public static final String MEMBER = "1";
		public static final String ACCOUNTANT = "2";
		public static final String OWNER = "15";
	}

	/**
	 * Setters store every field unchanged and none is checked against Role or State, so any string
	 * is accepted.
	 */
	private String jnyid;

	private String receiver;

	private String oldrole;

	private String newrole;

	private String sendtime;

	private String state;
	
	private String groupname;
	
	private String groupid;
	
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
	 * @return 接收方
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver 接收方
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * @return 旧角色
	 */
	public String getOldrole() {
		return oldrole;
	}

	/**
	 * @param oldrole 旧角色
	 */
	public void setOldrole(String oldrole) {
		this.oldrole = oldrole;
	}

	/**
	 * @return 新角色
	 */
	public String getNewrole() {
		return newrole;
	}

	/**
	 * @param newrole 新角色
	 */
	public void setNewrole(String newrole) {
		this.newrole = newrole;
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
	 * Overrides the parent accessor with this class's own state field.
	 */
	@Override
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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
		// Every field passes through clearNull, so all eight elements are always written in this
		// order: jnyid, groupid, groupname, receiver, sendtime, oldrole, newrole, state.
		sb.append("<jnyid>").append(StringUtils.escapeForXML(clearNull(jnyid))).append("</jnyid>");
		sb.append("<groupid>").append(StringUtils.escapeForXML(clearNull(groupid))).append("</groupid>");
		sb.append("<groupname>").append(StringUtils.escapeForXML(clearNull(groupname))).append("</groupname>");
		sb.append("<receiver>").append(StringUtils.escapeForXML(clearNull(receiver))).append("</receiver>");
		
		sb.append("<sendtime>").append(StringUtils.escapeForXML(clearNull(sendtime))).append("</sendtime>");
		sb.append("<oldrole>").append(StringUtils.escapeForXML(clearNull(oldrole))).append("</oldrole>");
		sb.append("<newrole>").append(StringUtils.escapeForXML(clearNull(newrole))).append("</newrole>");
		sb.append("<state>").append(StringUtils.escapeForXML(clearNull(state))).append("</state>");
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Lists every field except groupid.
		return "RoleGrantIQ [jnyid=" + jnyid + ", receiver=" + receiver + ", oldrole=" + oldrole + ", newrole=" + newrole + ", sendtime=" + sendtime + ", state=" + state + ", groupname=" + groupname + "]";
	}

	/**
	 * Outcome strings for the state element: failed, success and received, the same values
	 * OwnerExchangeIQ uses.
	 */
	public class State{
		public static final String FAILED = "failed";
		public static final String SUCCESS = "success";
		public static final String RECEIVED = "received";
	}
}
