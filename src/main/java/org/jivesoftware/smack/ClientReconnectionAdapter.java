package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.StreamError;

/**
 * Feeds Smack's connection events to a ClientReconnectionHandler (the patched Smack took it
 * through XMPPConnection.setClientReconnectionHandler). Smack's ReconnectionManager makes the
 * attempts; before each one the handler's needReconnection decides whether it goes ahead, and a
 * successful reconnection, made by Smack or by the app, allows them again.
 */
public class ClientReconnectionAdapter implements ConnectionListener {

	private final Connection connection;

	private final ClientReconnectionHandler handler;

	private int attempts;

	public ClientReconnectionAdapter(Connection connection, ClientReconnectionHandler handler) {
		this.connection = connection;
		this.handler = handler;
	}

	/**
	 * A close asked for by the app (logout) is not reported.
	 */
	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
		// A conflict means the account logged in on another device; Smack does not reconnect then.
		if (error != null && "conflict".equals(error.getCode())) {
			handler.logonOnAnotherDevice();
		} else {
			handler.connectionClosed(e);
		}
	}

	/**
	 * Smack counts down to each attempt; at 0 the attempt starts unless the handler calls it off,
	 * which also ends Smack's attempts.
	 */
	@Override
	public void reconnectingIn(int seconds) {
		if (seconds > 0) {
			return;
		}
		boolean need = handler.needReconnection();
		connection.getConfiguration().setReconnectionAllowed(need);
		if (need) {
			handler.reconnecting(++attempts);
		}
	}

	@Override
	public void reconnectionFailed(Exception e) {
		handler.reconnectionFailed(attempts);
	}

	@Override
	public void reconnectionSuccessful() {
		attempts = 0;
		connection.getConfiguration().setReconnectionAllowed(true);
		handler.reconnectionSuccessed();
	}
}
