package com.velremex.android.api.xmpp.custom.IQ;

/**
 * Describes a role change in a group: journey, group, receiver, old and new role, send time, state
 * and group name. It names its element and namespace.
 */
public class RoleGrantIQ extends VelremexIQ {

	public static final String ELEMENT = "rolegrant";
	public static final String NAMESPACE = "http://www.velremex.cn/rolegrant";

	
	/**
	 * Role codes as strings: "0" member, "1" accountant, "15" owner, and "-1" none. These are
	 * compared as text, not as numbers.
	 */
	public class Role{
		public static final String MEMBER = "0";
		public static final String ACCOUNTANT = "1";
		public static final String OWNER = "15";
		public static final String NONE = "-1" ;
	}
	/**
	 * Values for the state field: "success", "failed" and "received".
	 */
	public class State{
		public static final String SUCCESS = "success";
		public static final String FAILED = "failed";
		public static final String RECEIVED = "received";
	}
	
	private String jnyid;
	private String groupid;
	private String receiver;
	private String oldrole;
	private String newrole;
	/**
	 * A long, so it defaults to 0 until it is set.
	 */
	private long sendtime;
	
	public String getJnyid() {
		return jnyid;
	}

	public void setJnyid(String jnyid) {
		this.jnyid = jnyid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getOldrole() {
		return oldrole;
	}

	public void setOldrole(String oldrole) {
		this.oldrole = oldrole;
	}

	public String getNewrole() {
		return newrole;
	}

	public void setNewrole(String newrole) {
		this.newrole = newrole;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	private String state;
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	private String groupname;
	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}

	@Override
	public String toString() {
		// Lists fields for display; groupid is not among them.
		return "RoleGrantIQ [jnyid=" + jnyid + ", receiver=" + receiver + ", oldrole=" + oldrole + ", newrole="
				+ newrole + ", sendtime=" + sendtime + ", state=" + state + ", groupname=" + groupname + "]";
	}
}
