/*
 * Concrete receiver whose start, complete and error hooks all do nothing, so images are still
 * saved and their records updated without any notification.
 */
package com.velremex.android.api.xmpp.chat.impl;

import com.velremex.android.api.xmpp.chat.ImageReceiveHandler;
import com.velremex.android.api.xmpp.user.User;

public class ImageReceiveHandlerImpl extends ImageReceiveHandler {

	public ImageReceiveHandlerImpl(User user) {
		super(user);
	}

	@Override
	public void error() {
		
	}

	@Override
	public void complete(String path) {
		
	}

	@Override
	public void start(String withId) {
		
	}

}
