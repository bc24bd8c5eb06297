package com.velremex.android.api.xmpp.custom.IQ;

/**
 * Group dissolution result in the older form read by velremexIQ.GroupDestoryIQHandler (the newer
 * form is custom.IQ.muc.GroupDestoryIQ). Received only, so it writes no child element, like the
 * older GroupApplyIQ.
 */
public class GroupDestoryIQ extends VelremexIQ {

	public static final String ELEMENT = "groupdestory";
	public static final String NAMESPACE = "http://www.velremex.cn/group/groupdestory";

	private String groupid;
	private String state;
	private String description;
	private long sendtime;

	public String getGroupid() {
		return groupid;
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
