/*
 * Runs UserService calls end to end against a JDK HttpServer on a loopback port the system picks.
 * startServer writes that port into system properties and sets session "s1" before each test.
 * stopServer clears the properties so no later test is pointed at a stopped server. The server
 * records each request URI and answers with whatever the test put in answer. The last test instead
 * points at a freed port. It runs the call inside a CacheSyncTask and pumps the main looper until
 * the handler gets CONNECT_END.
 */
package com.velremex.android.api.v2.web.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.BaseHandler;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A web call as the components make it (proxy service, web API, HttpExecutor) against a small
 * server on 127.0.0.1 that ConnectConfig is pointed at: the answer, and an error answer as the
 * caller reads them from the ResultObject; a failed connection as a screen's handler gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServiceTest {

	private HttpServer server;
	/**
	 * volatile because the server's handler thread reads answer and writes request, while the test
	 * thread writes answer and reads request.
	 */
	private volatile String answer;
	private volatile String request;

	@Before
	public void startServer() throws IOException {
		// Port 0 makes the system choose a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Keeps path and query together, so a test can check both the URL and the session
				// parameter.
				request = exchange.getRequestURI().toString();
				// A test must set answer before making a call. A null answer would throw in the
				// server thread, and no response would be sent.
				byte[] body = answer.getBytes("UTF-8");
				// Sends the exact body length, so the client reads a fixed-length response.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		pointAt(server.getAddress().getPort());
		// This session value is what appears as "_id=s1" in the recorded request.
		VelremexWebApiImpl.initialize(RuntimeEnvironment.getApplication()).setSession("s1");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("velremex.server.host");
		System.clearProperty("velremex.server.port");
	}

	private static void pointAt(int port) {
		System.setProperty("velremex.server.host", "127.0.0.1");
		System.setProperty("velremex.server.port", String.valueOf(port));
	}

	@Test
	public void profileAnswer() {
		answer = "{\"code\":0,\"data\":{\"username\":\"tom\",\"nickname\":\"Tom\"}}";
		ResultObject result = new ResultObject();
		VelremexUser user = new UserService().queryUserProfile("tom", result);
		// The user name goes into the path, and the session is appended as the _id query
		// parameter.
		assertEquals("/business/user/get/tom?_id=s1", request);
		assertEquals(0, result.getCode());
		assertEquals("Tom", user.getNickname());
	}

	@Test
	public void errorAnswerKeepsServerCodeWithItsText() {
		// The server sends the code as the string "-8451". The result exposes it as the int -8451,
		// and its content is the client's text for that code, leading space included.
		answer = "{\"code\":\"-8451\",\"data\":\"\"}";
		ResultObject result = new ResultObject();
		assertNull(new UserService().queryUserProfile("nobody", result));
		assertEquals(-8451, result.getCode());
		assertEquals(" 用户不存在", result.getContent());
	}

	@Test
	public void failedConnectionReachesTheHandler() throws Exception {
		// Binds to an ephemeral port and closes it right away, which leaves a port with no
		// listener, so the connection attempt fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		pointAt(port);
		NetworkUtil.initApplication(RuntimeEnvironment.getApplication());

		// a screen's handler, fed by a cache task as the components run them
		final List<Message> received = new ArrayList<Message>();
		BaseHandler handler = new BaseHandler() {
			@Override
			public boolean isConnecting() {
				return false;
			}

			@Override
			public void handleMessage(Message msg) {
				// Stores a copy, because the looper recycles each Message after dispatching it,
				// and the originals would be cleared before the assertions run.
				received.add(Message.obtain(msg));
			}
		};
		SyncTaskExecutor.executeTask(new CacheSyncTask(handler, true) {
			@Override
			public void onQueryCache() {
			}

			@Override
			public void onQueryService(ResultObject result) {
				new UserService().queryUserProfile("tom", result);
			}
		});
		// Waits up to 200 × 50 ms (10 s). Each idle of the main looper delivers messages posted
		// from the task's thread. The loop stops once the last message received is CONNECT_END.
		for (int i = 0; i < 200 && (received.isEmpty() || received.get(received.size() - 1).what != BaseHandler.CONNECT_END); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Expected order of what codes: CONNECT_START, 6, 4098, 7, CONNECT_END.
		assertEquals(5, received.size());
		assertEquals(BaseHandler.CONNECT_START, received.get(0).what);
		assertEquals(6, received.get(1).what);
		assertEquals(4098, received.get(2).what);
		// The 4098 message carries the call's ResultObject, and its code equals that same what
		// value.
		ResultObject result = (ResultObject) received.get(2).obj;
		assertEquals(4098, result.getCode());
		assertEquals("网络连接失败,请检查网络", result.getContent());
		assertEquals(7, received.get(3).what);
		assertEquals(BaseHandler.CONNECT_END, received.get(4).what);
	}
}
