package com.velremex.android.api.xmpp.exception.muc;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * Callback for GroupException. It extends VelremexHandler so it can be registered and looked up
 * like other handlers.
 */
public interface GroupExceptionHandler extends VelremexHandler{
	public void handle(GroupException ge);
}
