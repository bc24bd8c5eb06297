/*
 * Carries a group dissolution request or result as a custom IQ payload with a session id, a group
 * id and a state. getChildElementXML writes each of the three as an escaped child of the
 * groupdestory root only when it is non-null, so every element is optional. getElement reports the
 * same root name.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 群解散
 * 
 */
public class GroupDestoryIQ extends VelremexIQ {

	public static final String ELEMENT = "groupdestory";

	public static final String NAMESPACE = "http://www.velremex.cn/group/groupdestory";

	private String jnyid;

	private String groupid;
	
	private String state ;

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
	 * Overrides the parent accessor to expose this class's own state field, which is meant to hold
	 * one of the State strings.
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
	
		if (jnyid != null) {
			sb.append("<jnyid>").append(StringUtils.escapeForXML(jnyid)).append("</jnyid>");
		}
		if (groupid != null) {
			sb.append("<groupid>").append(StringUtils.escapeForXML(groupid)).append("</groupid>");
		}
		
		if(state != null){
			sb.append("<state>").append(StringUtils.escapeForXML(state)).append("</state>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	@Override
	public String toString() {
		return "GroupDestoryIQ [jnyid=" + jnyid + ", groupid=" + groupid + ", state=" + state + "]";
	}

	
	
	/**
	 * Outcome strings for the state element, with separate success and failure values for
	 * dissolving the group and for quitting it.
	 */
	public class State{
		public static final String SUCCESS = "success";
		public static final String FAILED = "failed";
		public static final String QUIT_SUCCESS = "quitsuccess";
		public static final String QUIT_FAILED = "quitfailed";
	}
}
