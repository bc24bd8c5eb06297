/*
 * Carries a group notice as an IQ and writes it as a notice element in its namespace, with one
 * text child for each field that is set. The setters fill the outgoing fields. naturalname has
 * only a getter. duration and sendtime are held as text, so they travel exactly as given.
 */
package com.velremex.android.api.xmpp.custom.IQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Group (journey) notice: published by an author to a group and pushed to its members.
 * naturalname is the group's display name the server adds; sendtime is epoch milliseconds.
 */
public class NoticeIQ extends VelremexIQ {

	public static final String ELEMENT = "notice";
	public static final String NAMESPACE = "http://www.velremex.cn/group/notice";

	private String groupid;
	private String naturalname;
	private String author;
	private String content;
	private String priority;
	private String voice;
	private String duration;
	private String sendtime;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getNaturalname() {
		return naturalname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

	/**
	 * Unset fields are left out.
	 */
	@Override
	public String getChildElementXML() {
		// Opens the notice element with its namespace. The closing tag is appended only after
		// every child, so the element stays well formed.
		StringBuilder sb = new StringBuilder("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// Name and value pairs in the fixed order they are written. display is not declared here
		// and comes from the superclass. For example, with only groupid "g1" and content "a<b"
		// set, the output is the notice element holding
		// <groupid>g1</groupid><content>a&lt;b</content>.
		String[][] children = { { "groupid", groupid }, { "naturalname", naturalname }, { "author", author },
				{ "content", content }, { "priority", priority }, { "voice", voice }, { "duration", duration },
				{ "sendtime", sendtime }, { "display", display } };
		for (String[] child : children) {
			// A null value writes no element at all, so the receiver sees a missing field rather
			// than an empty one. Values are XML-escaped so that text with & or < cannot break the
			// markup.
			if (child[1] != null) {
				sb.append("<").append(child[0]).append(">").append(StringUtils.escapeForXML(child[1])).append("</").append(child[0]).append(">");
			}
		}
		return sb.append("</").append(ELEMENT).append(">").toString();
	}
}
