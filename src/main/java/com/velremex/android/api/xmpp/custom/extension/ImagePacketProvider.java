/*
 * Parses an image extension element into an ImagePacket, copying the text of its data and key
 * children.
 */
package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ImagePacketProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		ImagePacket packet = new ImagePacket();
		// Reads events until the first end tag. nextText consumes the own end tag of a data or key
		// child, so in the plain case the loop breaks at the enclosing element's end.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String temp = parser.getName();
				if ("data".equals(temp)) {
					packet.setData(parser.nextText());
				} else if ("key".equals(temp)) {
					packet.setKey(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG) {
				break;
			}
		}
		return packet;
	}

}
