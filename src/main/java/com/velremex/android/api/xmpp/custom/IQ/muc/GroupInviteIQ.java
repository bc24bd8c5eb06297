/*
 * Models a group invitation sent to one or more users, and its answer, as a custom IQ payload.
 * Setters fill the fields, and getChildElementXML writes them under the invite root. getElement
 * returns the same root name, and State lists the strings for the state element.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;

/**
 * 群邀请
 * 
 */
public class GroupInviteIQ extends VelremexIQ {

	public static final String ELEMENT = "invite";

	public static final String NAMESPACE = "http://www.velremex.cn/group/invite";

	/**
	 * 群id
	 */
	private String groupid;
	
	/**
	 * 群名
	 */
	private String groupname;

	/**
	 * 被邀请的用户
	 */
	private ArrayList<String> invitees;

	/**
	 * 邀请人
	 */
	private String inviter;

	/**
	 * 申请状态
	 */
	private String state;

	/**
	 * 会话id
	 */
	private String jnyid;

	/**
	 * 邀约发起时间
	 */
	private String sendtime;

	/**
	 * @return 邀请人
	 */
	public String getInviter() {
		return inviter;
	}

	/**
	 * @param inviter 邀请人
	 */
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	/**
	 * @return 本次邀请的用户
	 */
	public ArrayList<String> getInvitees() {
		// Returns the stored list itself, so changes the caller makes to it show up in the next
		// serialization.
		return invitees;
	}

	/**
	 * @param invitees 本次邀请的用户
	 */
	public void setInvitees(ArrayList<String> invitees) {
		this.invitees = invitees;
	}

	/**
	 * @return 本次邀请的群
	 */
	public String getGroupid() {
		return groupid;
	}

	/**
	 * @param groupid 本次邀请的群
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	
	/**
	 * @return 本次邀请的群名
	 */
	public String getGroupname() {
		return groupname;
	}

	/**
	 * @param groupname 本次邀请的群名
	 */
	public void setGroupname(String groupname) {
		this.groupname = groupname;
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
		// groupid, inviter, state and jnyid pass through clearNull and are always written, while
		// groupname, display and sendtime appear only when non-null.
		sb.append("<groupid>").append(StringUtils.escapeForXML(clearNull(groupid))).append("</groupid>");
		if(groupname != null){
			sb.append("<groupname>").append(StringUtils.escapeForXML(groupname)).append("</groupname>");
		}
		// Each invitee becomes its own repeated invitees element in list order, so ["a","b"] gives
		// two invitees elements. A null list or an empty list writes none.
		if (invitees != null) {
			for (int i = 0; i < invitees.size(); i++) {
				sb.append("<invitees>").append(StringUtils.escapeForXML(invitees.get(i))).append("</invitees>");
			}
		}
		sb.append("<inviter>").append(StringUtils.escapeForXML(clearNull(inviter))).append("</inviter>");
		sb.append("<state>").append(StringUtils.escapeForXML(clearNull(state))).append("</state>");
		sb.append("<jnyid>").append(StringUtils.escapeForXML(clearNull(jnyid))).append("</jnyid>");
		if (display != null) {
			sb.append("<display>").append(StringUtils.escapeForXML(display)).append("</display>");
		}
		if (sendtime != null) {
			sb.append("<sendtime>").append(StringUtils.escapeForXML(sendtime)).append("</sendtime>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	/**
	 * State strings for the invitation. INVITING is written as "invite", which is also the root
	 * element's name.
	 */
	public class State {
		public static final String INVITING = "invite";
		public static final String REFUSE = "refuse";
		public static final String AGREE = "agree";
		public static final String AGREED = "agreed";
	}

	@Override
	public String toString() {
		// Omits display and sendtime.
		return "GroupInviteIQ [groupid=" + groupid + ", groupname=" + groupname + ", invitees=" + invitees + ", inviter=" + inviter + ", state=" + state + ", jnyid=" + jnyid + "]";
	}

}
