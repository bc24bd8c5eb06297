/*
 * Holds a group application: the group, applicant, time, state, journey id, name, passby, a send
 * time and a description. It names its element and namespace, and toString lists every field.
 */
package com.velremex.android.api.xmpp.custom.IQ;

import com.velremex.android.api.xmpp.util.JIDUtils;

public class GroupApplyIQ extends VelremexIQ {

	public static final String ELEMENT = "apply";
	public static final String NAMESPACE = "http://www.velremex.cn/group/apply";

	/**
	 * State codes carried as strings. They run from "0" (applying) to "6" (passby failed).
	 */
	public class State{
		public static final String APPLYING = "0";
		public static final String ACCEPTE = "1";
		public static final String REFUSE = "2";
		public static final String IGNORE = "3";
		public static final String APPLY_PASSBY = "4";
		public static final String PASSBY = "5";
		public static final String PASSBY_FAILED = "6";
	}
	
	private String groupid;
	private String applicant;
	private String applytime;
	private String state;
	
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		// The value is stored through JIDUtils.getName, so getGroupid returns that reduced form
		// rather than the exact string that was passed in.
		this.groupid = JIDUtils.getName(groupid);
	}
	public String getApplicant() {
		return applicant;
	}
	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}
	public String getApplytime() {
		return applytime;
	}
	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}
	
	
	/**
	 * Overrides a VelremexIQ method, so state is read through the base type as well.
	 */
	@Override
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
	private String jnyid;

	public String getJnyid() {
		return jnyid;
	}
	public void setJnyid(String jnyid) {
		this.jnyid = jnyid;
	}
	private String name;
	private String passby;
	/**
	 * Held as a long here, while OwnerExchangeIQ keeps its send time as a String.
	 */
	private long sendtime;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassby() {
		return passby;
	}
	public void setPassby(String passby) {
		this.passby = passby;
	}
	public long getSendtime() {
		return sendtime;
	}
	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}
	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
	
	private String description;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public String toString() {
		return "GroupApplyIQ [groupid=" + groupid + ", applicant=" + applicant + ", applytime=" + applytime + ", state="
				+ state + ", jnyid=" + jnyid + ", passby=" + passby + ", sendtime=" + sendtime + ", description="
				+ description + ", name=" + name + "]";
	}
}
