/*
 * Callback contract for receiving a PersonalIQ through its single handle method.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ;

import com.velremex.android.api.xmpp.custom.IQ.PersonalIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

public interface PersonalIQHandler extends VelremexHandler {

	void handle(PersonalIQ personalIQ);

}
