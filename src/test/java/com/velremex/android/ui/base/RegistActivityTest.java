/*
 * Runs the phone registration flow against a fresh StandInServer in each test, with no account
 * registered beforehand. registWithCode opens registration from the login screen, requests a
 * verify code, waits until the server holds one for the phone, and types it in. The tests then
 * either accept the agreement and finish with a password, or press next without agreeing. The
 * successful path ends on MainActivity with the phone stored as the default account.
 */
package com.velremex.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.MyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Registration by phone: the verify code the server sends, the agreement, the password. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/**
	 * Not registered during setup: the successful test creates this account itself.
	 */
	private static final String PHONE = "13900139000";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The registration screen as the login screen opens it, with the phone's code asked for. */
	private Activity registWithCode() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, R.id.activity_login_regist);
		Activity regist = Screens.next(login);
		Screens.type(regist, R.id.activity_regist_phone_edit, PHONE);
		Screens.click(regist, R.id.activity_regist_phone_test_number_btn);
		// Polls until the server has issued a code for the phone; reading it any earlier would
		// type null into the field.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.verifyCode(PHONE) != null;
			}
		});
		Screens.type(regist, R.id.activity_regist_phone_verify_code, server.verifyCode(PHONE));
		return regist;
	}

	@Test
	public void newUserRegistersByPhoneAndLandsOnTheMainTabs() {
		Activity regist = registWithCode();
		// The agreement is ticked before next; without it next is refused, as
		// nextWithoutAgreeingIsRefused shows.
		Screens.click(regist, R.id.regist_layout_deal_choose);
		Screens.click(regist, R.id.activity_regist_phone_next_btn);
		Activity password = Screens.next(regist);
		assertTrue(password instanceof RegistActivity_Phone);

		Screens.type(password, R.id.activity_regist_phone02_password, "secret");
		Screens.type(password, R.id.activity_regist_phone02_repeat_password, "secret");
		Screens.click(password, R.id.activity_regist_phone02_regist_btn);
		// The success dialog appears only after the server call finishes, so the test polls for a
		// MyDialog rather than reading it at once.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.dialog() instanceof MyDialog;
			}
		});
		Dialog done = Screens.dialog();
		assertTrue(Screens.texts(done.getWindow().getDecorView()).contains("注册成功,开始完善个人资料?"));
		// Leaving the profile for later opens the main tabs.
		done.findViewById(R.id.widget_dialog_confirm_cancel).performClick();
		Activity main = Screens.next(password);
		assertTrue(main.getClass().getName(), main instanceof MainActivity);
		// PropertiesManager must keep the registered phone as default_account in the app section.
		assertEquals(PHONE, PropertiesManager.getInstance().get("app", "default_account"));
	}

	@Test
	public void nextWithoutAgreeingIsRefused() {
		Activity regist = registWithCode();
		Screens.click(regist, R.id.activity_regist_phone_next_btn);
		// With the code filled in but the agreement not ticked, next shows the no_read_protocol
		// string as a toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_read_protocol), Screens.toast());

		// Tapping the agreement text itself opens ProtocolActivity.
		Screens.click(regist, R.id.regist_layout_deal);
		assertTrue(Screens.next(regist) instanceof ProtocolActivity);
	}
}
