/*
 * Tests v2 login against a StandInServer started on a fresh folder for each test, with PHONE
 * registered during setup: password login, a wrong password, an empty field, QQ and Weibo sign-in
 * through the velremex.share.account property, repeated wrong-then-right rounds, the IM server
 * going down, and the need-login screen that guests meet. The helpers chain: logOut builds
 * TabMoreActivity on its own, taps quit and returns the login screen that the next signIn or
 * typing uses.
 */
package com.velremex.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.setting.TabMoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Logging in from the login screen and from the screen guests are sent to. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String PHONE = "13700137000";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The singletons are cleared and onCreate rerun before the server starts or any screen is
		// built.
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		// PHONE is registered with the password secret before each test, so every test can log in
		// with it.
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theRightPasswordOpensTheMainTabs() {
		assertTrue(Screens.logIn(PHONE, "secret") instanceof MainActivity);
		// A successful login records PHONE as the default account in the app section of
		// PropertiesManager and its password in the section named by PHONE.
		assertEquals(PHONE, PropertiesManager.getInstance().get("app", "default_account"));
		assertEquals("secret", PropertiesManager.getInstance().get(PHONE, "password"));
	}

	@Test
	public void aWrongPasswordIsAnsweredOnTheLoginScreen() {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.type(login, R.id.activity_login_username, PHONE);
		Screens.type(login, R.id.activity_login_passwordtxt, "wrong");
		Screens.click(login, R.id.activity_login_login);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "登陆失败".equals(Screens.toast());
			}
		});
		// A refused login starts no activity; the toast alone answers it.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void qqAndWeiboSignInReachTheThirdPartyAccount() {
		// The property picks the account the third-party sign-in reaches; finally clears it so
		// later tests see none.
		System.setProperty("velremex.share.account", "qq-7781");
		try {
			Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			String qq = signIn(login, R.id.activity_login_qq);
			// Signing in twice with the same share account reaches the same user, and a different
			// share account on the Weibo button reaches a different one.
			assertEquals(qq, signIn(logOut(), R.id.activity_login_qq));
			System.setProperty("velremex.share.account", "weibo-5520");
			assertNotEquals(qq, signIn(logOut(), R.id.activity_login_xinlang));
		} finally {
			System.clearProperty("velremex.share.account");
		}
	}

	/** Taps a sign-in button; the account that reaches the main tabs. */
	private static String signIn(Activity login, int button) {
		Screens.click(login, button);
		// The username is read only after Screens.next has brought up MainActivity, when
		// IMAuthorizationData holds the signed-in user.
		assertTrue(Screens.next(login) instanceof MainActivity);
		return IMAuthorizationData.getVelremexUser().getUsername();
	}

	/** 退出登录 on the "more" tab; the login screen it opens. */
	private static Activity logOut() {
		// The more screen is built directly, outside any tab host, and its quit button leads back
		// to a new login screen.
		Activity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		Screens.click(more, R.id.activity_setting_quit);
		return Screens.next(more);
	}

	@Test
	public void theRightPasswordRightAfterAWrongOneLogsInRoundAfterRound() {
		// each round disconnects twice, after the refused login and at the log out; a disconnect left
		// waiting on the server keeps the dialog up, which drops the next tap
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Twenty rounds mean forty disconnects, so a disconnect that hangs in any round shows up
		// as a lost tap.
		for (int i = 0; i < 20; i++) {
			// Clearing the toasts keeps the previous round's toast from ending the wait below at
			// once.
			ShadowToast.reset();
			Screens.type(login, R.id.activity_login_username, PHONE);
			Screens.type(login, R.id.activity_login_passwordtxt, "harbor89");
			Screens.click(login, R.id.activity_login_login);
			Screens.runUntil(() -> "登陆失败".equals(Screens.toast()) && Screens.dialog() == null);
			Screens.type(login, R.id.activity_login_passwordtxt, "secret");
			Screens.click(login, R.id.activity_login_login);
			assertTrue(Screens.next(login) instanceof MainActivity);
			// The next round types into the login screen that logOut returned, not the first one.
			login = logOut();
		}
	}

	@Test
	public void theRightPasswordWithTheImServerDownIsAnsweredOnTheLoginScreen() {
		// with the server gone (the IM server list falls back to the last one, now closed) the right
		// password is refused on the login screen: no main tabs without an IM session
		assertTrue(Screens.logIn(PHONE, "secret") instanceof MainActivity);
		final Activity login = logOut();
		server.stop();
		// The first login's toasts are cleared so the wait below sees only this attempt's answer.
		ShadowToast.reset();
		Screens.type(login, R.id.activity_login_username, PHONE);
		Screens.type(login, R.id.activity_login_passwordtxt, "secret");
		Screens.click(login, R.id.activity_login_login);
		// The wait ends on either outcome, a toast or a started activity, so a screen opened by
		// mistake fails the assertion below instead of timing out; peek leaves the intent in place
		// for the next line.
		Screens.runUntil(() -> Screens.toast() != null || shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).peekNextStartedActivity();
		assertNull("opened " + (started == null ? null : started.getComponent().getClassName()), started);
		assertEquals("登陆失败", Screens.toast());
	}

	@Test
	public void anEmptyFieldIsAnsweredWithoutAsking() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.type(login, R.id.activity_login_username, PHONE);
		Screens.click(login, R.id.activity_login_login);
		// The answer comes before any request, so the toast is read at once and compared with the
		// text of R.string.password_not_null_error.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_not_null_error), Screens.toast());
	}

	@Test
	public void theNeedLoginScreenLogsInToAFreshMainScreen() {
		// NeedActivityLogin has its own username, password and login ids, and a successful login
		// there opens a MainActivity.
		Activity need = Robolectric.buildActivity(NeedActivityLogin.class).setup().get();
		Screens.type(need, R.id.need_login_username, PHONE);
		Screens.type(need, R.id.need_login_passwordtxt, "secret");
		Screens.click(need, R.id.need_login_login);
		assertTrue(Screens.next(need) instanceof MainActivity);
	}

	@Test
	public void aGuestRefusedOnTheNeedLoginScreenIsAskedToLogInAgain() {
		// a guest whose login on the need-login screen fails stays a guest: the chat and friend tabs ask again
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The circusee button enters as a guest and opens MainActivity; its current tab tag is
		// kept to check that the footer taps below do not switch tabs.
		Screens.click(login, R.id.activity_login_circusee);
		MainActivity main = (MainActivity) Screens.next(login);
		String tab = main.getTabHost().getCurrentTabTag();
		Screens.click(main, R.id.main_footer_chat);
		Activity need = Screens.next(main);
		assertTrue(need instanceof NeedActivityLogin);
		Screens.type(need, R.id.need_login_username, PHONE);
		Screens.type(need, R.id.need_login_passwordtxt, "wrong");
		Screens.click(need, R.id.need_login_login);
		Screens.runUntil(() -> "登陆失败".equals(Screens.toast()));
		// The top-bar left button closes the need-login screen after the refused login.
		Screens.click(need, R.id.head_top_bar_left);
		assertTrue(need.isFinishing());
		for (int button : new int[] { R.id.main_footer_chat, R.id.main_footer_friend }) {
			Screens.click(main, button);
			assertEquals(tab, main.getTabHost().getCurrentTabTag());
			// getNextStartedActivity consumes each intent it returns, so each footer tap has to
			// start NeedActivityLogin again on its own.
			Intent asked = shadowOf(main).getNextStartedActivity();
			assertEquals(NeedActivityLogin.class.getName(), asked == null ? null : asked.getComponent().getClassName());
		}
	}
}
