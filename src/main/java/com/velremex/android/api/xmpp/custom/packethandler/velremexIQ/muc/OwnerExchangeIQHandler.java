/*
 * Handles owner-exchange IQs by printing the packet's string form to standard output, and
 * subclasses cannot change this because handle is final.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.muc.OwnerExchangeIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

public abstract class OwnerExchangeIQHandler implements VelremexHandler {

	public final void handle(OwnerExchangeIQ exchangeIQ) {
		System.out.println("exchangeIQ received :" + exchangeIQ.toString());	
	}
	
	
}
