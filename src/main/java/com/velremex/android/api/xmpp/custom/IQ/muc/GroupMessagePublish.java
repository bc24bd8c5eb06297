/*
 * Carries a message for a group, and its list of receivers, as a custom IQ payload under the
 * normaltotooleiq root. groupid and message are always written through clearNull. Each receiver
 * follows as its own element in list order, and display is added only when it is set.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;

/**
 * 群消息推送
 * 
 */
public class GroupMessagePublish extends VelremexIQ {

	public static final String ELEMENT = "normaltotooleiq";

	public static final String NAMESPACE = "http://wwww.velremex.cn/normaltotooleiq";

	private String groupid;

	private String message;

	/**
	 * Starts as an empty list, so no receiver elements are written unless setReceiver is called.
	 * setReceiver(null) has the same effect, because getChildElementXML checks for null before
	 * looping.
	 */
	private ArrayList<String> receiver = new ArrayList<String>();

	/**
	 * @return the groupid
	 */
	public String getGroupid() {
		return groupid;
	}

	/**
	 * @param groupid the groupid to set
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the receiver
	 */
	public ArrayList<String> getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver the receiver to set
	 */
	public void setReceiver(ArrayList<String> receiver) {
		this.receiver = receiver;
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
		sb.append("<groupid>").append(StringUtils.escapeForXML(clearNull(groupid))).append("</groupid>");
		sb.append("<message>").append(StringUtils.escapeForXML(clearNull(message))).append("</message>");
		if (receiver != null) {
			for (int i = 0; i < receiver.size(); i++) {
				sb.append("<receiver>").append(StringUtils.escapeForXML(receiver.get(i))).append("</receiver>");
			}
		}
		if (display != null) {
			sb.append("<display>").append(StringUtils.escapeForXML(display)).append("</display>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}
}
