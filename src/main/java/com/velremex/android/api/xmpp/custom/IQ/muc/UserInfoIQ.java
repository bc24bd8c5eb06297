/*
 * Models a custom IQ whose child element carries a group id, remark, member and state, each
 * optional. It supplies its element name and writes only the fields that have been set into the IQ
 * payload. Values are set through the setters before sending, and getChildElementXML reads them
 * when the packet is serialised.
 */
package com.velremex.android.api.xmpp.custom.IQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * 用户信息的请求
 *
 */
public class UserInfoIQ extends VelremexIQ {

    /**
     * 获取用户信息
     */
    public static final String ELEMENT = "userinfo";
    

    /**
     * 获取用户信息
     */
    public static final String NAMESPACE = "http://www.velremex.cn" + "/" + ELEMENT;
    /**
     * All four payload fields start null and stay out of the XML until a setter gives them a
     * value.
     */
    private String groupid;
    private String remark;
	private String member;

    public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	@Override
	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	private String state;
	
    /**
     * Create a new <code>UserInfoIQ</code>
     * 
     */
    public UserInfoIQ() {
        super();
    }
    
    @Override
    public String getElement() {
        return ELEMENT;
    }

    @Override
    public String getChildElementXML() {
        // Children are written in the fixed order groupid, remark, member, state, and each value
        // is escaped. For example, with groupid "g1" and member "a&b" set, the userinfo element
        // with its namespace attribute wraps <groupid>g1</groupid><member>a&amp;b</member>.
        StringBuffer buf = new StringBuffer();
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        if (groupid != null) {
            buf.append("<groupid>").append(StringUtils.escapeForXML(groupid)).append("</groupid>");
        }
        if (remark != null) {
            buf.append("<remark>").append(StringUtils.escapeForXML(remark)).append("</remark>");
        }
        if (member != null) {
        	buf.append("<member>").append(StringUtils.escapeForXML(member)).append("</member>");
        }
        if (state != null) {
            buf.append("<state>").append(StringUtils.escapeForXML(state)).append("</state>");
        }
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
    }

    /**
     * Its two constants are the state values success and failed. As static final strings they can
     * be read without an enclosing instance.
     */
    public class State {
    	public static final String SUCCESS = "success";
    	public static final String FAILED = "failed";
    }
}
