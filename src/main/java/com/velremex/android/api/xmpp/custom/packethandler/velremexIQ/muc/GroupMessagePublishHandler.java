/*
 * Callback contract for a group message publish packet, delivered through its single handle
 * method.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.muc.GroupMessagePublish;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

public interface GroupMessagePublishHandler extends VelremexHandler{
	
	public void handle(GroupMessagePublish publish);
}
