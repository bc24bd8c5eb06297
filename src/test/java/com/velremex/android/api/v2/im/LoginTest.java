package com.velremex.android.api.v2.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.UserAuthorizationApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * v2's login against the stand-in server: registration with the verify code, the web login, and
 * IMAuthorizationProxy's IM login at the address the web API hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String PHONE = "13800138000";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;
	private UserAuthorizationApi api;
	/**
	 * Codes passed to the IM callback, kept in the order they arrive.
	 */
	private final List<Integer> callbacks = new ArrayList<Integer>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, 0, dir.getRoot());
		// The address is set as system properties before the web API is fetched below, and cleared
		// again in stopServer.
		System.setProperty("velremex.server.host", "127.0.0.1");
		System.setProperty("velremex.server.port", String.valueOf(server.httpPort()));
		api = VelremexWebApiImpl.defaultWebApi().getUserAuthorizationApi();
		ResultObject result = new ResultObject();
		assertTrue(api.applyVerifyCodeRegister(PHONE, result));
		assertTrue(api.registerUser(new RegistrationInfo(PHONE, server.verifyCode(PHONE), "secret"), result));
	}

	@After
	public void stopServer() {
		// A refused login leaves no user, so logout is only called when one exists.
		if (proxy().getUser() != null) {
			proxy().getUser().loginOut();
		}
		server.stop();
		System.clearProperty("velremex.server.host");
		System.clearProperty("velremex.server.port");
	}

	private static IMAuthorizationProxy proxy() {
		return IMAuthorizationProxy.getAuthorizationProxy();
	}

	private void imLogin(String password) {
		// The IM login is given the same phone with the password under test, and each callback
		// code goes into the list.
		proxy().connectAndLogin(true, false, false, new LoginInfo(PHONE, password, true, true), null,
				new IMAuthorizationCallback() {
					@Override
					public void onCallback(int code, String error) {
						callbacks.add(code);
					}
				}, null);
	}

	@Test
	public void registeredUserLogsInOverWebAndIm() {
		VelremexUser web = api.loginPassBy(new LoginInfo(PHONE, "secret", true, true), new ResultObject());
		assertFalse(web.getSession().isEmpty());

		imLogin("secret");
		// A successful IM login reports code 1 first, and the stored username matches the one the
		// web login returned.
		assertEquals(1, (int) callbacks.get(0));
		assertTrue(proxy().isAuthenticated());
		assertEquals(web.getUsername(), IMAuthorizationData.getUsername());
		assertFalse(IMAuthorizationData.getLoginInfo().getSession().isEmpty());
	}

	@Test
	public void wrongPasswordIsRefused() {
		ResultObject result = new ResultObject();
		assertNull(api.loginPassBy(new LoginInfo(PHONE, "wrong", true, true), result));
		// A wrong password gives no user and leaves code -8449 and the error text in the result.
		assertEquals(-8449, result.getCode());
		assertEquals("用户名或密码错误", result.getContent());

		imLogin("wrong");
		// The refused IM login reports -1 first and leaves the proxy unauthenticated.
		assertEquals(-1, (int) callbacks.get(0));
		assertFalse(proxy().isAuthenticated());
	}

	@Test
	public void imSessionChangesThePassword() {
		imLogin("secret");
		// the web API now holds the session the IM login handed out
		ResultObject result = new ResultObject();
		// No web login happens in this test, so the change only works with the session the IM
		// login stored.
		assertTrue(api.changePassword(IMAuthorizationData.getUsername(), "secret", "newer", result));
		// After the change the old password is refused and the new one is accepted.
		assertNull(api.loginPassBy(new LoginInfo(PHONE, "secret", true, true), result));
		assertNotNull(api.loginPassBy(new LoginInfo(PHONE, "newer", true, true), new ResultObject()));
	}
}
