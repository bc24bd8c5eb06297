/*
 * Implements ClientRosterHandler without changing any state. Presence updates are ignored, and
 * roster add, update and delete callbacks each print a separator line to standard output, whatever
 * addresses they receive.
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Context;

import com.velremex.android.api.xmpp.user.ClientRosterHandler;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

public final class RefreshFriendlyHandler implements ClientRosterHandler {

	private Context mContext;
	
	public  RefreshFriendlyHandler(Context c) {
		mContext = c;
	}
	
	@Override
	public void presencehandle(Presence presence) {
	}

	@Override
	public void entriesUpdatedhandle(Collection<String> addresses) {
		System.out.println("------------------");
	}

	@Override
	public void entriesDeletedhandle(Collection<String> addresses) {
		System.out.println("------------------");
	}

	@Override
	public void entriesAddedhandle(Collection<String> addresses) {
		System.out.println("------------------");
	}
}
