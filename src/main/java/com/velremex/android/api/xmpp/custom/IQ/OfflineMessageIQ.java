/*
 * An IQ whose content element carries a Base64 block of queued messages, built by parse. The
 * second constructor rejects empty content. The room argument is not stored.
 */
package com.velremex.android.api.xmpp.custom.IQ;

import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageOper;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.Base64;
import org.zw.android.framework.util.StringUtils;

public class OfflineMessageIQ extends VelremexIQ {
	
	public static final String ELEMENT = "offlinemessage";
	public static final String NAMESPACE = "http://www.velremex.cn/offlinemessage";
	private static final String NULL_PLACEHOLDER = "NULL_PLACEHOLDER";
	private String content;
	
	public OfflineMessageIQ() {
		super();
	}
	
	public OfflineMessageIQ(String room, String content) {
		super();
		// StringUtils.isEmpty rejects both null and empty content here.
		if(StringUtils.isEmpty(content)) {
			throw new IllegalArgumentException("message content cannot be null.");
		}
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getElement() {
		return ELEMENT;
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buf.append("<content>").append(content).append("</content>");
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
	
	
	// Groups messages per recipient into tab-separated lines (sendtime, type, body, key, length),
	// joins the lines with '\0' and Base64-encodes the result.
	public static OfflineMessageIQ parse(Collection<Message> messages){
		// A null collection yields null. An empty collection still gives an IQ, whose content is
		// the encoding of the empty string.
		if(messages != null) {
			String content = "";
			Map<String, String> map = new HashMap<String, String>();
			for(Message message : messages){
				if(message != null) {
					String to = message.getTo();
					to = JIDUtils.getName(to);
					String line = map.get(to);
					if(line == null) {
						// The first entry for a recipient starts with the placeholder marker
						// followed by the recipient's name part. Later messages to that recipient
						// are appended after a tab.
						line = NULL_PLACEHOLDER+to+'\t';
					} else {
						line = line + '\t';
					}
					Object sendTimeO = message.getProperty("sendtime");
					if(sendTimeO == null ) {
						// A message with no sendtime property is stamped with the current time in
						// milliseconds.
						sendTimeO = System.currentTimeMillis();
					}
					String sendTime = String.valueOf(sendTimeO);
					VelremexMessageType mtype = MessageOper.getMsgType(message);
					String msgType = mtype.toString();
					String msgBody = message.getBody();
					// Text messages keep the placeholder for both key and length, and image
					// messages keep it for length.
					String key = NULL_PLACEHOLDER;
					String length = NULL_PLACEHOLDER;
					if(mtype == VelremexMessageType.image) {
						Map<String, Object> mulp = MessageOper.getMultipartPacket(message);
						key = (String) mulp.get("key");
					} else if(mtype == VelremexMessageType.voice) {
						Map<String, Object> mulp = MessageOper.getMultipartPacket(message);
						key = (String) mulp.get("key");
						length = (String) mulp.get("length");
					}
					// For example, a message of type text with body "hi", sent at 1000 to a
					// recipient whose name part is bob, gives
					// "NULL_PLACEHOLDERbob\t1000\ttext\thi\tNULL_PLACEHOLDER\tNULL_PLACEHOLDER".
					// Here "text" stands for the type's toString.
					line = new StringBuilder(line).append(sendTime).append('\t').append(msgType).append('\t').append(msgBody)
					.append('\t').append(key).append('\t').append(length).toString();
					map.put(to, line);
				}
			}
			// Recipients come out in HashMap order, which is unspecified. Each line ends with
			// '\0'.
			for(String s : map.values()){
				content = new StringBuilder(content).append(s).append('\0').toString();
			}
			System.out.println(content);
			try {
				// UTF-8 bytes are encoded. If that charset were missing, the platform default
				// encoding would be used instead.
				content = Base64.encodeBytes(content.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				content = Base64.encodeBytes(content.getBytes());
			}
			OfflineMessageIQ iq = new OfflineMessageIQ();
			iq.setContent(content);
			return iq;
		}
		return null;
	}
}
