/*
 * Covers both ways of changing a password, against a StandInServer on which one phone account is
 * registered before each test. The forgotten-password test walks from the login screen through the
 * find-password screen, reads from the server the verify code it issued, and sets a new password.
 * The logged-in test changes the password from the account settings screen instead. Each test ends
 * by logging in with the new password, which proves the change reached the server.
 */
package com.velremex.android.ui.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.setting.MoreAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** A forgotten password reset with the verify code, and a password changed while logged in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private static final String PHONE = "13600136000";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	/**
	 * Registers the account but does not log in; the second test logs in by itself.
	 */
	@Before
	public void startServer() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCodeSent() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, R.id.activity_login_forgetpassword);
		Activity find = Screens.next(login);
		Screens.type(find, R.id.activity_find_password_phone, PHONE);
		Screens.click(find, R.id.bnt_apply_verify_code);
		// The code is read from the server only after the confirmation toast appears, so by then
		// the server has issued it.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "验证码已发送，请查收".equals(Screens.toast());
			}
		});
		// server.verifyCode returns the code the server holds for this phone, the same one a user
		// would receive.
		Screens.type(find, R.id.activity_find_password_verify, server.verifyCode(PHONE));
		Screens.click(find, R.id.activity_find_password_phone_bnt);
		Activity reset = Screens.next(find);
		assertTrue(reset instanceof ResetActivity_Reset_Password);

		Screens.type(reset, R.id.activity_reset_phone02_password, "newer");
		Screens.type(reset, R.id.activity_reset_phone02_repeat_password, "newer");
		Screens.click(reset, R.id.activity_reset_phone02_done);
		assertTrue(Screens.next(reset) instanceof LoginActivity);
		// Reaching MainActivity with the new password proves that the reset took effect on the
		// server.
		assertTrue(Screens.logIn(PHONE, "newer") instanceof MainActivity);
	}

	@Test
	public void aLoggedInUserChangesThePassword() {
		Screens.logIn(PHONE, "secret");
		// MoreAccountActivity is built directly after login rather than reached through the tabs.
		Activity account = Robolectric.buildActivity(MoreAccountActivity.class).setup().get();
		Screens.click(account, R.id.activity_setting_reset_password);
		Activity change = Screens.next(account);
		Screens.type(change, R.id.activity_reset_pwd_old, "secret");
		Screens.type(change, R.id.activity_reset_pwd_new, "newer");
		Screens.type(change, R.id.activity_reset_pwd_confirm, "newer");
		Screens.click(change, R.id.activity_reset_pwd_submit);
		assertTrue(Screens.next(change) instanceof LoginActivity);
		assertTrue(Screens.logIn(PHONE, "newer") instanceof MainActivity);
	}
}
