/*
 * Relays user-data loading callbacks as broadcasts: finished group loading sends
 * "action_reload_permanent_group" and finished roster loading sends "action_reload_friend_list".
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Intent;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.xmpp.user.UserDataLoadingListener;

public class LoginHandler implements UserDataLoadingListener {

	private ApplicationContext context;
	
	public LoginHandler(ApplicationContext context) {
		this.context = context;
	}
	
	@Override
	public void groupInitFinished() {
		context.sendBroadcast(new Intent(
				"action_reload_permanent_group"));
	}

	@Override
	public void rosterInitFinished() {
		context.sendBroadcast(new Intent(
				"action_reload_friend_list"));
	}

}
