package com.velremex.android.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velremex.android.V1Start;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.ModifyPasswordActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;

/**
 * Changes the password from the security screen: a wrong old password is refused with a toast, the
 * right one changes it and returns to MainActivity logged out, and the new password then logs in.
 */
public class V1ModifyPasswordTest extends V1Start {

	@Test
	public void changesThePasswordAndLogsOut() {
		register(PHONE, PASSWORD);
		logIn(PHONE, PASSWORD);
		Activity security = security();
		Screens.click(security, R.id.modify_password);
		Activity modify = Screens.next(security);
		assertTrue(modify instanceof ModifyPasswordActivity);

		Screens.type(modify, R.id.activity_reset_pwd_old, "wrong99");
		Screens.type(modify, R.id.activity_reset_pwd_new, "newpass1");
		Screens.type(modify, R.id.activity_reset_pwd_confirm, "newpass1");
		// The top-bar right button submits the form; the new and confirm fields keep newpass1
		// across both tries, so only the old password is retyped.
		Screens.click(modify, R.id.head_top_bar_right);
		waitToast("旧密码错误");

		Screens.type(modify, R.id.activity_reset_pwd_old, PASSWORD);
		Screens.click(modify, R.id.head_top_bar_right);
		waitToast("密码修改成功!");
		assertTrue(Screens.next(modify) instanceof MainActivity);
		// After the change the user is logged out, so logIn below has to use newpass1.
		assertFalse(IMProxyImpl.checkLogin(modify, false));

		logIn(PHONE, "newpass1");
	}
}
