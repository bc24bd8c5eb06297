/*
 * Checks that the background service brings the IM connection back once the network returns. The
 * test logs in, creates the service from the intent the login started, and waits for a connection.
 * It then reports no network and closes the connection's socket by reflection, and checks that the
 * connection is still down after three seconds. Finally it reports the network up and waits for
 * the reconnection. Each test starts a fresh process and its own server with one registered
 * account.
 */
package com.velremex.android.ui.netstate;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The background service the main screen starts: it keeps the IM connection over network changes. */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceTest {

	private static final String PHONE = "13600136007";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Clears what the last test left in static state before this test's server and account are
		// set up.
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Sets the active network to a connected Wi-Fi network, or to none, and broadcasts
	 * CONNECTIVITY_ACTION so the app's receivers read it again.
	 */
	private static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static void waitUntilConnected() {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMAuthorizationProxy.getAuthorizationProxy().isConnected();
			}
		});
	}

	@Test
	public void theImConnectionComesBackWithTheNetwork() throws Exception {
		Screens.logIn(PHONE, "secret");
		// Robolectric records started services instead of running them, so the service is created
		// by hand from the intent the login screen started.
		Robolectric.buildService(VelremexBackendService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		waitUntilConnected();

		// the network goes, and with it the link to the server; no reconnection is tried meanwhile
		network(false);
		XMPPConnection link = VelremexServiceImpl.getVelremexService().getIMVelremexApi(false).getImManager().getUser()
				.getConnection();
		// The socket is a private field of the connection; closing it drops the link the way a
		// lost network would.
		Field socket = XMPPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((Socket) socket.get(link)).close();
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !IMAuthorizationProxy.getAuthorizationProxy().isConnected();
			}
		});
		// The no-network report is sent again once the loss has been seen, so any reconnection the
		// loss sets off finds no network.
		network(false);
		// a while later (the app tries at most every 3 s) the network is back
		Thread.sleep(3000);
		// Runs what the app posted to the main thread during the wait, so any retry gets its
		// chance before the assertion.
		ShadowLooper.idleMainLooper();
		assertFalse(IMAuthorizationProxy.getAuthorizationProxy().isConnected());
		network(true);
		waitUntilConnected();
	}
}
