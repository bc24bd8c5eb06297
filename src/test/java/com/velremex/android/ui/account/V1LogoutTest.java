package com.velremex.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.db.VelremexPreferences;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Logs out from the settings screen reached through the fourth tab's top-bar button: the settings
 * screen finishes, the login screen opens, checkLogin reports no login, and the saved auto-login
 * account is emptied.
 */
public class V1LogoutTest extends V1Start {

	@Test
	public void logsOutFromTheSettingsToTheLoginScreen() {
		register(PHONE, PASSWORD);
		logIn(PHONE, PASSWORD);
		MainActivity main = main(MainActivity.TAB_4);
		// Waits for the IM component to hold the logged-in user, so the logout acts on a completed
		// login.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMProxyImpl.defaultComponent().getLoginUser() != null;
			}
		});
		Screens.click(main, R.id.head_top_bar_right);
		Activity settings = Screens.next(main);
		Screens.click(settings, R.id.exit_login);
		assertTrue(settings.isFinishing());
		assertTrue(Screens.next(settings) instanceof LoginActivity);
		// checkLogin is called with false here and must answer that no one is logged in after the
		// exit.
		assertFalse(IMProxyImpl.checkLogin(main, false));
		assertEquals("", VelremexPreferences.getPreferences().getString("_key_auto_login_account"));
	}
}
