/*
 * Image-receive callbacks whose start, error and complete hooks do nothing; the stored context is
 * not read by any of them.
 */
package com.velremex.android.api.v2.im.handler;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.xmpp.chat.ImageReceiveHandler;
import com.velremex.android.api.xmpp.user.User;

public class FileHandler extends ImageReceiveHandler {

	ApplicationContext context;

	public FileHandler(ApplicationContext context, User user) {
		super(user);
		this.context = context;
	}

	@Override
	public void start(String withId) {}

	@Override
	public void error() {}

	@Override
	public void complete(String path) {}

}
