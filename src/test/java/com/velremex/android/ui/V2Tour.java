package com.velremex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.support.v4.view.ViewPager;

import com.velremex.android.ui.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * The README's start command for v2 (not part of the test suite):
 * mvn -q test -Dtest=V2Tour -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, then v2 from its launcher, and walks a new user through it as a user
 * would: splash, guide, registration with the code the server sent, the main tabs, log out, log in,
 * and a second start. Prints each screen the app moves to: its class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class V2Tour {

	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "secret";

	@Test
	public void tour() throws Exception {
		Screens.newProcess();
		final StandInServer server = StandInServer.start(0, 0, Files.createTempDirectory("v2tour").toFile());
		Screens.useServer(server);
		try {
			Activity start = show(Robolectric.buildActivity(StartActivity.class).setup().get());
			Activity guide = show(Screens.next(start));
			((ViewPager) guide.findViewById(R.id.velremex_user_guide_viewpager)).setCurrentItem(3);
			show(guide);
			Activity login = show(press(guide, R.id.bnt_exit_guide));

			Activity regist = show(press(login, R.id.activity_login_regist));
			Screens.type(regist, R.id.activity_regist_phone_edit, PHONE);
			Screens.click(regist, R.id.activity_regist_phone_test_number_btn);
			Screens.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Screens.toast() != null;
				}
			});
			say("toast: " + Screens.toast());
			say("code the server sent: " + server.verifyCode(PHONE));
			Screens.type(regist, R.id.activity_regist_phone_verify_code, server.verifyCode(PHONE));
			Screens.click(regist, R.id.regist_layout_deal_choose);
			show(regist);
			Activity password = show(press(regist, R.id.activity_regist_phone_next_btn));
			Screens.type(password, R.id.activity_regist_phone02_password, PASSWORD);
			Screens.type(password, R.id.activity_regist_phone02_repeat_password, PASSWORD);
			show(password);
			Screens.click(password, R.id.activity_regist_phone02_regist_btn);
			Screens.runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return Screens.dialog() instanceof com.velremex.android.widget.MyDialog;
				}
			});
			Dialog dialog = Screens.dialog();
			say("dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
			dialog.findViewById(R.id.widget_dialog_confirm_cancel).performClick();
			MainActivity main = (MainActivity) showMain(Screens.next(password));

			Screens.click(main, R.id.main_footer_setting);
			Activity more = show(Screens.currentTab(main));
			login = show(press(more, R.id.activity_setting_quit));

			// the registration left the account and its password (remembered) filled in
			showMain(press(login, R.id.activity_login_login));

			say("-- second start");
			start = show(Robolectric.buildActivity(StartActivity.class).setup().get());
			showMain(Screens.next(start));
		} finally {
			server.stop();
		}
	}

	private static Activity press(Activity screen, int button) {
		Screens.click(screen, button);
		return Screens.next(screen);
	}

	private static Activity show(Activity screen) {
		say("[" + screen.getClass().getName() + "] " + Screens.texts(screen.getWindow().getDecorView()));
		return screen;
	}

	/** The main screen and the screen of its current tab. */
	private static Activity showMain(Activity main) {
		show(main);
		say("  tab " + ((TabActivity) main).getTabHost().getCurrentTabTag() + ":");
		show(Screens.currentTab((TabActivity) main));
		return main;
	}

	private static void say(String line) {
		System.out.println(line);
	}
}
