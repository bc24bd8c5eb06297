/*
 * Exercises the pages of the main screen's "more" tab after a login. One test checks that the
 * setting switches survive a simulated restart. The other checks that the about page shows the
 * version and that help links out to its web page. Before each test a fresh process and its own
 * server are started, with one registered account. moreTab does the login, taps the footer's
 * setting button and returns the activity of the tab now shown.
 */
package com.velremex.android.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velremex.android.GlobalConstants;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.base.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The "more" tab's own pages: the switches, and about and help. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private static final String PHONE = "13600136000";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in and opens the "more" tab of the main screen. */
	static Activity moreTab(String phone) {
		MainActivity main = (MainActivity) Screens.logIn(phone, "secret");
		Screens.click(main, R.id.main_footer_setting);
		return Screens.currentTab(main);
	}

	/**
	 * Gives the resource id the image view's drawable was created from; the tests compare it with
	 * open_btn and close_btn.
	 */
	private static int shown(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesAreKeptAfterARestart() {
		Activity more = moreTab(PHONE);
		Screens.click(more, R.id.more_setting);
		Activity settings = Screens.next(more);
		// One tap each on sound and 2G download; after the restart both show close_btn.
		Screens.click(settings, R.id.activity_setting_key_sound_layout);
		Screens.click(settings, R.id.activity_setting_2g_download_layout);
		// a tap by mistake on shake, taken back by a second one
		Screens.click(settings, R.id.activity_setting_key_shake_layout);
		// After the first tap shake shows close_btn. The second tap takes it back, and after the
		// restart open_btn is expected.
		assertEquals(R.drawable.close_btn, shown(settings, R.id.activity_setting_key_shake));
		Screens.click(settings, R.id.activity_setting_key_shake_layout);

		// a new process starts from the fields' defaults and reads what was kept
		GlobalConstants.isSound = true;
		GlobalConstants.is2GDownload = true;
		GlobalConstants.isShake = false;
		// Runs after the fields are reset, so the screens opened next can only show the switches
		// as they were kept.
		Screens.newProcess();
		more = moreTab(PHONE);
		Screens.click(more, R.id.more_setting);
		settings = Screens.next(more);
		assertEquals(R.drawable.close_btn, shown(settings, R.id.activity_setting_key_sound));
		assertEquals(R.drawable.close_btn, shown(settings, R.id.activity_setting_2g_download_bitmap));
		assertEquals(R.drawable.open_btn, shown(settings, R.id.activity_setting_key_shake));
		// The static field holds false again, so the restarted app loaded it from what was kept
		// and not from its default.
		assertFalse(GlobalConstants.isSound);
	}

	@Test
	public void aboutShowsTheVersionAndHelpOpensItsPage() {
		Activity more = moreTab(PHONE);
		Screens.click(more, R.id.more_system);
		Activity system = Screens.next(more);
		Screens.click(system, R.id.activity_setting_about);
		Activity about = Screens.next(system);
		// The version text is compared as a whole, prefix included.
		assertEquals("版本: 1.0", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());

		// Help is opened from the same system screen as about, so Screens.next is asked of the
		// system screen again.
		Screens.click(system, R.id.activity_setting_help);
		Activity help = Screens.next(system);
		Screens.click(help, R.id.help_login_request);
		// The help link is not shown inside the app: it leaves as an ACTION_VIEW intent, which
		// Robolectric records instead of opening.
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.travelapp.example/help_log_quest_p.html", page.getDataString());
		// The top bar's left button closes the help screen.
		Screens.click(help, R.id.head_top_bar_left);
		assertTrue(help.isFinishing());
	}
}
