package com.velremex.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.db.VelremexPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Drives the v1 login screen through three tries on one registered account: no password, a wrong
 * one, then the right one. The last try finishes the screen with the success result code, leaves
 * the IM component authenticated, and stores the account and password for automatic login.
 */
public class V1LoginTest extends V1Start {

	@Test
	public void answersAnEmptyAndAWrongPasswordThenLogsIn() {
		register(PHONE, PASSWORD);
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.type(login, R.id.activity_login_username, PHONE);
		Screens.click(login, R.id.activity_login_login);
		// The empty-password check answers before any request, so the toast is read at once
		// without waiting, unlike the server's answer to a wrong password below.
		assertEquals("密码不能为空", Screens.toast());

		Screens.type(login, R.id.activity_login_passwordtxt, "wrong99");
		Screens.click(login, R.id.activity_login_login);
		waitToast("用户名或密码错误");

		Screens.type(login, R.id.activity_login_passwordtxt, PASSWORD);
		Screens.click(login, R.id.activity_login_login);
		// The right password closes the login screen instead of opening another, so the wait is on
		// isFinishing rather than Screens.next.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The screen reports its success through the result code it sets before finishing.
		assertEquals(LoginActivity.RESULT_CODE_SUCCESS, shadowOf(login).getResultCode());
		assertTrue(IMProxyImpl.defaultComponent().isAuthenticated());
		// remembered for the automatic login
		assertEquals(PHONE, VelremexPreferences.getPreferences().getString("_key_auto_login_account"));
		assertEquals(PASSWORD, VelremexPreferences.getPreferences().getString("_key_auto_login_pwd"));
	}
}
