/*
 * Parses a presence extension element into a VelremexPresenceExtension, taking the text of its
 * message child.
 */
package com.velremex.roster.presence;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VelremexPresenceExtensionProvider implements
		PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		VelremexPresenceExtension presenceExtension = new VelremexPresenceExtension();
		
		while (true) { 
			// nextText leaves the parser on message's end tag, so the next END_TAG seen closes the
			// extension; any other child's end tag also stops the loop.
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String elementName = parser.getName();
				if ("message".equals(elementName)) {
					presenceExtension.setMessage(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				break;
			}	
		}
		
		return presenceExtension;
	}

}
