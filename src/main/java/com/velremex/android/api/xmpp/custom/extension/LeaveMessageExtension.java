/*
 * Holds a journey leave message of four optional text values and writes it as a leavemessage
 * element in its own namespace; LeaveMessageExtensionProvider reads the same four child tags back
 * into a new instance through the setters.
 */
package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Journey leave messages
 */
public class LeaveMessageExtension implements PacketExtension {
	/**
	 * The same name opens and closes the element in toXML, so both tags always agree.
	 */
	public String getElementName() {
		return ELEMENT;
	}
	
	public static final String NAMESPACE = "http://www.velremex.cn/journey/leavemessage";
    public static final String ELEMENT = "leavemessage";
    
    /**
     * Each of the four fields may stay null: toXML then leaves out its tag, and the provider
     * leaves it null when the tag is absent.
     */
    private String content;
    
    /**
     * jnyid, sender and receiver are carried as plain strings; their format is not checked here.
     */
    private String jnyid;
    
    private String sender;
    
    private String receiver;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getJnyid() {
		return jnyid;
	}

	public void setJnyid(String jnyid) {
		this.jnyid = jnyid;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	/**
	 * Null fields are left out, not written as empty tags. Children always come in the order
	 * content, jnyid, sender, receiver, with escaped text. Example: content "a<b", sender "s"
	 * gives <leavemessage xmlns="..."><content>a&lt;b</content><sender>s</sender></leavemessage>.
	 */
	public String toXML() {
		StringBuilder bui = new StringBuilder("<");
		bui.append(getElementName());
		bui.append(" xmlns=\"").append(getNamespace()).append("\">");
		if (content != null) {
			bui.append("<content>").append(StringUtils.escapeForXML(content)).append("</content>");
		}
		if (jnyid != null) {
			bui.append("<jnyid>").append(StringUtils.escapeForXML(jnyid)).append("</jnyid>");
		}
		if (sender != null) {
			bui.append("<sender>").append(StringUtils.escapeForXML(sender)).append("</sender>");
		}
		if (receiver != null) {
			bui.append("<receiver>").append(StringUtils.escapeForXML(receiver)).append("</receiver>");
		}
		bui.append("</" + getElementName() + ">");
		return bui.toString();
	}
    
    
}
