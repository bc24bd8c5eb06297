/*
 * Reads an activity element into a VelremexActivityPacket, copying the text of eight known child
 * tags (id, name, remark, url, begintime, endtime, webimage, clientimage) into the matching
 * setters; the times are kept as text, not parsed.
 */
package com.velremex.android.api.xmpp.custom.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * (convert ActivityExtension string to ActivityExtension object)
 */
public class VelremexActivityExtensionProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		VelremexActivityPacket activityExtension=new VelremexActivityPacket();
		String temp = null;
		while(true) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				temp = parser.getName();
				if("id".equals(temp)){
					activityExtension.setId(parser.nextText());
				}else if("name".equals(temp)){
					activityExtension.setName(parser.nextText());
				}else if("remark".equals(temp)){
					activityExtension.setRemark(parser.nextText());
				}else if("url".equals(temp)){
					activityExtension.setUrl(parser.nextText());
				}else if("begintime".equals(temp)){
					activityExtension.setBegintime(parser.nextText());
				}else if("endtime".equals(temp)){
					activityExtension.setEndtime(parser.nextText());
				}else if("webimage".equals(temp)){
					activityExtension.setWebimage(parser.nextText());
				}else if("clientimage".equals(temp)){
					activityExtension.setClientimage(parser.nextText());
				}
			} else if (event == XmlPullParser.END_TAG) {
				// Any other child tag is ignored, but its own end tag reaches this branch and ends
				// the parse, since only known children are consumed up to their end tag by
				// nextText.
				return activityExtension;
			}
		}
	}

}
