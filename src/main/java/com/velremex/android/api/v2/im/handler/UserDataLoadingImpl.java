/*
 * Implements the loading listener by printing one line to standard output when groups finish
 * initialising and one when the roster does.
 */
package com.velremex.android.api.v2.im.handler;

import com.velremex.android.api.xmpp.user.UserDataLoadingListener;

public class UserDataLoadingImpl implements UserDataLoadingListener {

	@Override
	public void groupInitFinished() {
		System.out.println("Groups init finished");
	}

	@Override
	public void rosterInitFinished() {
		System.out.println("Roster init finished");
	}

}
