/*
 * Callback that receives a plain Exception and is registrable like any VelremexHandler.
 */
package com.velremex.android.api.xmpp.exception.normal;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

public interface NormalExceptionHandler extends VelremexHandler{
	public void handle(Exception ex);
}
