/*
 * Sends a fixed sequence of Smack reconnection events into a ClientReconnectionAdapter wrapping
 * the app's ReconnectionListener. The overridden callbacks append to calls, so the order of
 * listener reactions can be compared at the end. The need field, returned by needReconnection,
 * starts false and turns true midway. Countdown events only become connecting callbacks once the
 * listener wants reconnection.
 */
package com.velremex.android.api.xmpp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.velremex.android.api.xmpp.chat.room.bean.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.ClientReconnectionAdapter;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Smack's connection events as the app's reconnection listener receives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReconnectionListenerTest {

	/**
	 * Records callback names in arrival order, with attempt numbers where the callback gives one.
	 */
	private final List<String> calls = new ArrayList<String>();

	private boolean need;

	@Test
	public void attemptsGoAheadOnlyWhenTheListenerWantsThem() {
		ReconnectionListener listener = new ReconnectionListener(new HashMap<String, Group>()) {
			@Override
			public boolean needReconnection() {
				return need;
			}

			@Override
			public void connectionClosed(Exception e) {
				calls.add("closed");
			}

			@Override
			public void logonOnAnotherDevice() {
				calls.add("elsewhere");
			}

			@Override
			public void connecting(int attempt) {
				calls.add("connecting " + attempt);
			}

			@Override
			public void connectingFailed(int attempt) {
				calls.add("failed " + attempt);
			}

			@Override
			public void reconnected() {
				calls.add("reconnected");
			}
		};
		// The connection is never opened; the adapter only needs it to forward events to the
		// listener.
		ClientReconnectionAdapter adapter = new ClientReconnectionAdapter(new XMPPConnection("localhost"), listener);

		// A stream error with condition "conflict" becomes logonOnAnotherDevice ("elsewhere"). The
		// plain exception on the next line becomes connectionClosed ("closed").
		adapter.connectionClosedOnError(new XMPPException(new StreamError("conflict")));
		adapter.connectionClosedOnError(new XMPPException("connection reset"));
		// need is still false, so this countdown adds nothing to calls.
		adapter.reconnectingIn(0);
		need = true;
		// A countdown of 2 adds nothing. Only reaching 0 counts as an attempt, giving "connecting
		// 1" on the next line.
		adapter.reconnectingIn(2);
		adapter.reconnectingIn(0);
		// The failure reports attempt 1. The next countdown to 0 then reports attempt 2.
		adapter.reconnectionFailed(new XMPPException("refused"));
		adapter.reconnectingIn(0);
		adapter.reconnectionSuccessful();

		assertEquals(Arrays.asList("elsewhere", "closed", "connecting 1", "failed 1", "connecting 2", "reconnected"), calls);
		// Connection.isConnecting is static and is false once the reconnection has succeeded.
		assertFalse(Connection.isConnecting());
	}
}
