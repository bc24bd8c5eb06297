package com.velremex.android.ui.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.BindAccountActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Binds a second phone to a logged-in account through the security screen: a phone already
 * registered is refused, an unused phone gets a code which the test reads from the server, and
 * after binding the user logs out and logs in with the new phone and the old password.
 * Registration, login, the security screen and waitToast come from V1Start.
 */
public class V1BindAccountTest extends V1Start {

	@Test
	public void bindsAnotherPhoneWithTheCodeSent() {
		register(PHONE, PASSWORD);
		register("13800138001", PASSWORD);
		logIn(PHONE, PASSWORD);
		final Activity security = security();
		Screens.click(security, R.id.bind_phone_layout);
		final Activity bind = Screens.next(security);
		assertTrue(bind instanceof BindAccountActivity);

		Screens.type(bind, R.id.activity_find_password_phone, "13800138001");
		Screens.click(bind, R.id.bnt_apply_verify_code);
		// 13800138001 was registered just above, so the code request is refused with this toast.
		waitToast("账号已被注册，不能绑定");

		Screens.type(bind, R.id.activity_find_password_phone, "13900139000");
		Screens.click(bind, R.id.bnt_apply_verify_code);
		waitToast("验证码已发送，请查收");
		Screens.type(bind, R.id.activity_find_password_verify, server.verifyCode("13900139000"));
		Screens.click(bind, R.id.activity_find_password_bnt);
		waitToast("绑定成功");
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		// Logging out without going through the screens lets logIn below start a fresh session as
		// the newly bound phone.
		IMProxyImpl.defaultComponent().logout(false);
		logIn("13900139000", PASSWORD);
	}
}
