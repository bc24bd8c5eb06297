package com.velremex.android.ui.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.ui.FindPasswordActivity;
import com.velremex.android.ui.LoginActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.ResetPasswordActivity;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Resets a forgotten password: a phone never registered is refused, the registered phone receives
 * a code read back from the server, and the new password set on the reset screen then works for
 * logIn.
 */
public class V1FindPasswordTest extends V1Start {

	@Test
	public void resetsAForgottenPasswordWithTheCodeSent() {
		register(PHONE, PASSWORD);
		Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		Screens.type(find, R.id.activity_find_password_phone, "13900139000");
		Screens.click(find, R.id.bnt_apply_verify_code);
		// 13900139000 was never registered in this test, so the code request is answered with this
		// toast.
		waitToast("该账号尚未注册");

		Screens.type(find, R.id.activity_find_password_phone, PHONE);
		Screens.click(find, R.id.bnt_apply_verify_code);
		waitToast("验证码已发送，请查收");
		Screens.type(find, R.id.activity_find_password_verify, server.verifyCode(PHONE));
		Screens.click(find, R.id.activity_find_password_bnt);
		// The right code makes the find screen start ResetPasswordActivity, which Screens.next
		// waits for and brings up.
		Activity reset = Screens.next(find);
		assertTrue(reset instanceof ResetPasswordActivity);
		Screens.type(reset, R.id.activity_reset_phone02_password, "newpass1");
		Screens.click(reset, R.id.activity_reset_phone02_done);
		assertTrue(Screens.next(reset) instanceof LoginActivity);

		// The old PASSWORD is not tried again; only the new one is shown to log in.
		logIn(PHONE, "newpass1");
	}
}
