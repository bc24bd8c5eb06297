/*
 * Writes each published group message to standard output as the group id followed by the message
 * text.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.muc.GroupMessagePublish;

public class GroupMessagePublishHandlerImpl implements GroupMessagePublishHandler {

	@Override
	public void handle(GroupMessagePublish messagePublish) {
		System.out.println("From " + messagePublish.getGroupid() + " message:" + messagePublish.getMessage());
	}

}
