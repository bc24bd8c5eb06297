package com.velremex.android.api.xmpp.custom.IQ;

/**
 * Group invitation in the older form read by velremexIQ.GroupInviteIQHandler (the newer form is
 * custom.IQ.muc.GroupInviteIQ). Received only, so it writes no child element, like the older
 * GroupApplyIQ.
 */
public class GroupInviteIQ extends VelremexIQ {

	public static final String ELEMENT = "invite";
	public static final String NAMESPACE = "http://www.velremex.cn/group/invite";

	private String groupid;
	private String inviter;
	private String state;
	private String description;
	private long sendtime;

	public String getGroupid() {
		return groupid;
	}

	public String getInviter() {
		return inviter;
	}

	@Override
	public String getState() {
		return state;
	}

	public String getDescription() {
		return description;
	}

	public long getSendtime() {
		return sendtime;
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
