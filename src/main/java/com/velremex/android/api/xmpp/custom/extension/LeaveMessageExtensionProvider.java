/*
 * Rebuilds a LeaveMessageExtension from a leavemessage element, setting content, jnyid, sender and
 * receiver from the text of their tags.
 */
package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * (convert LeaveMessage string to LeaveMessage extension)
 */
public class LeaveMessageExtensionProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		LeaveMessageExtension leavemessage = new LeaveMessageExtension();
		String temp = null;
		while(true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				temp = parser.getName();
				if ("content".equals(temp)) {
					leavemessage.setContent(parser.nextText());
				} else if ("jnyid".equals(temp)) {
					leavemessage.setJnyid(parser.nextText());
				} else if ("sender".equals(temp)) {
					leavemessage.setSender(parser.nextText());
				} else if ("receiver".equals(temp)) {
					leavemessage.setReceiver(parser.nextText());
				}
			} else if (event == XmlPullParser.END_TAG) {
				// nextText consumes each known child through its end tag, so the first end tag
				// seen here ends the parse; an unknown child's own end tag stops it early.
				return leavemessage;
			}
		}
	}

}
