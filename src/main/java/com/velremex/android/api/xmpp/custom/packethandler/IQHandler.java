package com.velremex.android.api.xmpp.custom.packethandler;

import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * this interface providers implement XMPP IQ
 */
public interface IQHandler extends VelremexHandler {
	
	/**
	 * 
	 * Implementation method of the interface IQ
	 * @param velremexIQ VelremexIQ
	 * @return void
	 */
	void handle(VelremexIQ velremexIQ);
}
