/*
 * Turns every child element into a MultipartPacket parameter, tag name as key and text as value:
 * <length>3</length> becomes setParam("length", "3"). The first end tag not consumed by nextText
 * ends parsing.
 */
package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * (VelremexExtensionPacket converter)
 */
public class MultipartPacketProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		MultipartPacket multipartPacket = new MultipartPacket();
		String temp = null;
		while(true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				temp = parser.getName();
				multipartPacket.setParam(temp, parser.nextText());
			} else if (event == XmlPullParser.END_TAG) {
				return multipartPacket;
			}
		}
	}

}
