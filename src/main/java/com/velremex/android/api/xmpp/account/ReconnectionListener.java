/*
 * Base for Smack reconnect callbacks that keeps Connection's isConnecting flag in step with the
 * library's reconnect attempts and rejoins groups after success. reconnecting raises the flag and
 * tags it with this class; failure and success lower it. On success it either joins each group in
 * the given map, or asks the server for auth data, reports the access token and rejoins through
 * GroupAndRosterInit.
 */
package com.velremex.android.api.xmpp.account;

import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.AuthDataIQ;
import com.velremex.android.api.xmpp.user.GroupAndRosterInit;
import com.velremex.android.api.xmpp.util.SynchronizedPacketSender;

import java.util.Map;

import org.jivesoftware.smack.ClientReconnectionHandler;
import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public abstract class ReconnectionListener implements ClientReconnectionHandler {

	/**
	 * Only one of connection and grouplist is set, depending on the constructor; the other stays
	 * null.
	 */
	private XMPPConnection connection;

	private Map<String, Group> grouplist;

	public ReconnectionListener(XMPPConnection connection) {
		this.connection = connection;
	}

	/**
	 * Built on a user's group list, a reconnection rejoins each of its groups and then calls
	 * reconnected().
	 */
	public ReconnectionListener(Map<String, Group> grouplist) {
		this.grouplist = grouplist;
	}

	@Override
	public final void reconnecting(int total) {
		Connection.setConnecting(true);
		Connection.setConnectThreadTag(ReconnectionListener.class.getName());
		connecting(total);

	}

	@Override
	public final void reconnectionFailed(int total) {
		Connection.setConnecting(false);
		connectingFailed(total);
	}

	@Override
	public void reconnectionSuccessed() {
		// This branch serves the map constructor, whose connection is null.
		if (grouplist != null) {
			for (Group group : grouplist.values()) {
				group.join();
			}
			reconnected();
			// Cleared only after the group joins and the callback have run.
			Connection.setConnecting(false);
			return;
		}
		String openid = null;
		try {
			// Blocks until the AuthDataIQ reply arrives; the access token from it is what reaches
			// reconnected.
			AuthDataIQ authDataIQ = SynchronizedPacketSender.getSender(connection).send(new AuthDataIQ(),"0");
			openid = authDataIQ.getAccesstoken();
		} catch (XMPPException e) {
			// On failure openid stays null, and reconnected(null) is still called.
			LogAdapter.error(e,"Get openid failed");
		}
		reconnected(openid);
		// Groups and roster are rejoined only after the subclass has been told.
		GroupAndRosterInit.join(connection,null);
		Connection.setConnecting(false);
	}

	public void reconnected(String openid) {}
	public void reconnected() {}
	public abstract void connecting(int attempt);
	public abstract void connectingFailed(int attempt);

}
