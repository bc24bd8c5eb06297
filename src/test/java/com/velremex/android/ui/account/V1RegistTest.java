package com.velremex.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.RegistActivity;
import com.velremex.android.ui.RegistInfoActivity;
import com.velremex.android.ui.RegistVerifyCodeActivity;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Registers a new phone across three screens, phone number, verify code, then password and
 * nickname, and ends logged in on MainActivity with an authenticated IM session.
 */
public class V1RegistTest extends V1Start {

	@Test
	public void registersWithTheCodeSentThenLogsInToHome() {
		Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Screens.type(regist, R.id.activity_regist_phone_edit, PHONE);
		Screens.click(regist, R.id.activity_regist_phone_next_btn);
		Activity verify = Screens.next(regist);
		assertTrue(verify instanceof RegistVerifyCodeActivity);

		// A code of 000000 is refused with a toast while the verify screen stays up, so the real
		// code is then typed into the same screen.
		Screens.type(verify, R.id.verify_code_input, "000000");
		Screens.click(verify, R.id.verify_code_next_btn);
		waitToast("验证码验证失败,请重试");

		// server.verifyCode returns the code the server issued to PHONE when the first screen
		// asked for it.
		Screens.type(verify, R.id.verify_code_input, server.verifyCode(PHONE));
		Screens.click(verify, R.id.verify_code_next_btn);
		Activity info = Screens.next(verify);
		assertTrue(info instanceof RegistInfoActivity);
		Screens.type(info, R.id.regist_info_password, PASSWORD);
		Screens.type(info, R.id.regist_info_nickname, "阿甲");
		Screens.click(info, R.id.regist_info_bnt_ok);
		assertTrue(Screens.next(info) instanceof MainActivity);
		// With no other account registered in this test, the new user holds account 10000.
		assertEquals(10000, IMProxyImpl.getAccount());
		assertTrue(IMProxyImpl.defaultComponent().isAuthenticated());
	}
}
