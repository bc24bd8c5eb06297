/*
 * Callback interface, registered as a VelremexHandler, notified when a ping fails.
 */
package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * Ping失败时的回调
 *
 */

public interface PingFailedListener extends VelremexHandler {
	public void notifyFailed();

}
