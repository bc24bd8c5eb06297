package com.velremex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The README's start command for v1 (not part of the test suite):
 * mvn -q test -Dtest=V1Tour -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, then v1 from its logo screen with AppContext as its application, and
 * walks a new user through it: logo, guide, the home tab as a visitor, registration with the code
 * the server sent, log out, log in (an empty and a wrong password first), a change of password,
 * and a log in with the new one. Prints each screen the app moves to: its class and its visible
 * texts, and the toasts on the way.
 */
public class V1Tour extends V1Start {

	@Test
	public void tour() {
		Activity logo = show(Robolectric.buildActivity(AppLogoActivity.class).setup().get());
		Activity guide = show(Screens.next(logo));
		((ViewPager) guide.findViewById(R.id.velremex_user_guide_viewpager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		show(guide);
		MainActivity main = (MainActivity) show(press(guide, R.id.bnt_exit_guide));

		say("-- the me tab, as a visitor");
		main = tab(main, MainActivity.TAB_4);
		Activity login = show(press(main, R.id.bnt_login));
		Activity regist = show(press(login, R.id.activity_login_regist));
		Screens.type(regist, R.id.activity_regist_phone_edit, PHONE);
		Activity verify = show(press(regist, R.id.activity_regist_phone_next_btn));
		toast();
		say("code the server sent: " + server.verifyCode(PHONE));
		Screens.type(verify, R.id.verify_code_input, server.verifyCode(PHONE));
		Activity info = show(press(verify, R.id.verify_code_next_btn));
		Screens.type(info, R.id.regist_info_password, PASSWORD);
		Screens.type(info, R.id.regist_info_nickname, "阿甲");
		show(info);
		main = (MainActivity) show(press(info, R.id.regist_info_bnt_ok));

		say("-- log out");
		main = tab(main, MainActivity.TAB_4);
		Activity settings = show(press(main, R.id.head_top_bar_right));
		login = show(press(settings, R.id.exit_login));

		say("-- log in");
		Screens.type(login, R.id.activity_login_username, PHONE);
		Screens.type(login, R.id.activity_login_passwordtxt, "");
		Screens.click(login, R.id.activity_login_login);
		toast();
		Screens.type(login, R.id.activity_login_passwordtxt, "wrong99");
		Screens.click(login, R.id.activity_login_login);
		waitToast("用户名或密码错误");
		toast();
		Screens.type(login, R.id.activity_login_passwordtxt, PASSWORD);
		show(login);
		Screens.click(login, R.id.activity_login_login);
		finished(login);

		say("-- change the password");
		main = tab(main, MainActivity.TAB_4);
		settings = show(press(main, R.id.head_top_bar_right));
		Activity security = show(press(settings, R.id.secure_secret));
		Activity modify = show(press(security, R.id.modify_password));
		Screens.type(modify, R.id.activity_reset_pwd_old, PASSWORD);
		Screens.type(modify, R.id.activity_reset_pwd_new, "newpass1");
		Screens.type(modify, R.id.activity_reset_pwd_confirm, "newpass1");
		main = (MainActivity) show(press(modify, R.id.head_top_bar_right));
		toast();

		say("-- log in with the new password");
		login = show(press(tab(main, MainActivity.TAB_4), R.id.bnt_login));
		Screens.type(login, R.id.activity_login_passwordtxt, "newpass1");
		Screens.click(login, R.id.activity_login_login);
		finished(login);
		tab(main, MainActivity.TAB_4);
	}

	private static Activity press(Activity screen, int button) {
		Screens.click(screen, button);
		Activity next = Screens.next(screen);
		// a screen the app has left but Robolectric has not destroyed may start the same screen
		// again (its receivers still listen): only the first one is followed
		while (shadowOf(screen).getNextStartedActivity() != null) {
		}
		return next;
	}

	/** The main screen on one of its tabs, once the tab's content is there. */
	private static MainActivity tab(final MainActivity main, final String tab) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tab);
				return shown != null && shown.getView() != null && shown.getView().getParent() != null;
			}
		});
		say("  tab " + tab + ":");
		show(main);
		return main;
	}

	private static void finished(final Activity screen) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		say("[" + screen.getClass().getName() + "] closed");
	}

	private static Activity show(Activity screen) {
		say("[" + screen.getClass().getName() + "] " + Screens.texts(screen.getWindow().getDecorView()));
		return screen;
	}

	private static void toast() {
		say("toast: " + Screens.toast());
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
