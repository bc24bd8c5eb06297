package com.velremex.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.db.VelremexPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Logs in through the QQ button: with no share account set the try is cancelled, and once the
 * velremex.share.account and velremex.share.name properties are set the login finishes the screen,
 * gives an account, and records the QQ login for automatic login.
 */
public class V1ThirdPartyLoginTest extends V1Start {

	/**
	 * System properties outlive the test, so both are cleared afterwards; a later test would
	 * otherwise sign in with qq-4711.
	 */
	@After
	public void forgetAccount() {
		System.clearProperty("velremex.share.account");
		System.clearProperty("velremex.share.name");
	}

	@Test
	public void logsInWithQQAfterACancelledTry() {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, R.id.activity_login_qq);
		// No share account is set yet, so this first tap is answered with the cancel toast.
		waitToast("认证取消");

		System.setProperty("velremex.share.account", "qq-4711");
		System.setProperty("velremex.share.name", "小Q");
		Screens.click(login, R.id.activity_login_qq);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The QQ account is mapped to an account number above 0 on the server.
		assertTrue(IMProxyImpl.getAccount() > 0);
		// the automatic login signs in the same way
		assertEquals("1", VelremexPreferences.getPreferences().getString("_key_auto_login_type"));
		assertEquals("qq-4711", VelremexPreferences.getPreferences().getString("_key_auto_login_account"));
	}
}
