/*
 * Runs the start screen and checks where it leads: the user guide on first run, login once the
 * guide key is stored, an update offer when the server holds a newer android version, and the main
 * tabs when a login has been saved. Each test first calls Screens.newProcess, then starts a
 * StandInServer on its own temporary folder and points the app at it. The server is stopped after
 * each test, and the update test replaces it with one started on a prepared store.
 */
package com.velremex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.ui.base.LoginActivity;
import com.velremex.android.ui.base.MainActivity;
import com.velremex.android.ui.navigation.UserGuideActivity;
import com.velremex.android.widget.MyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** v2's start: splash, guide on first run, version check, then login or the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// newProcess drops the per-process singletons and runs onCreate again, so preferences
		// written by an earlier test, such as the guide key, do not carry over to this one.
		Screens.newProcess();
		// TemporaryFolder gives each test a new empty folder, so the server starts with no
		// accounts and no versions.
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Activity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@Test
	public void firstStartShowsTheGuideWithEnterOnItsLastPage() {
		Activity guide = Screens.next(start());
		assertTrue(guide.getClass().getName(), guide instanceof UserGuideActivity);
		View enter = guide.findViewById(R.id.bnt_exit_guide);
		// The enter button stays invisible on the first pages and becomes visible on index 3, the
		// last page of the guide.
		assertEquals(View.INVISIBLE, enter.getVisibility());

		((ViewPager) guide.findViewById(R.id.velremex_user_guide_viewpager)).setCurrentItem(3);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(Screens.next(guide) instanceof LoginActivity);
		// Leaving the guide stores "1.0" under _key_guide, the same value the other tests write to
		// skip the guide.
		assertEquals("1.0", VelremexPreferences.getPreferences().getString("_key_guide"));
	}

	@Test
	public void afterTheGuideANewUserGoesToLogin() {
		VelremexPreferences.getPreferences().putString("_key_guide", "1.0");
		assertTrue(Screens.next(start()) instanceof LoginActivity);
	}

	@Test
	public void aNewerVersionOnTheServerIsOffered() throws Exception {
		server.stop();
		File data = dir.newFolder();
		// The server is restarted on a folder whose store.json holds one android version row with
		// accessory 1.2, so the version check finds a newer version to offer.
		Files.write(new File(data, "store.json").toPath(), ("{\"next\":10000,\"tables\":{\"versions\":{\"1\":{\"platform\":"
				+ "\"android\",\"major\":\"1\",\"accessory\":\"1.2\",\"log\":\"新的行程页\",\"updLink\":\"http://127.0.0.1/v.apk\"}}}}")
				.getBytes(StandardCharsets.UTF_8));
		server = StandInServer.start(0, 0, data);
		Screens.useServer(server);
		VelremexPreferences.getPreferences().putString("_key_guide", "1.0");

		Activity start = start();
		// The check answers asynchronously, so the main looper is driven until the update MyDialog
		// is showing.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.dialog() instanceof MyDialog;
			}
		});
		Dialog offer = Screens.dialog();
		assertTrue(Screens.texts(offer.getWindow().getDecorView()).toString().contains("检测到新版本 1.2"));
		// Declining goes on as without an update.
		((TextView) offer.findViewById(com.velremex.android.ui.R.id.widget_dialog_confirm_cancel)).performClick();
		// With the offer declined, the guide key set and no user saved, start goes on to the login
		// screen.
		assertTrue(Screens.next(start) instanceof LoginActivity);
	}

	@Test
	public void aSavedUserGoesStraightToTheMainTabs() {
		VelremexPreferences.getPreferences().putString("_key_guide", "1.0");
		// Logging in once with the password remembered saves the user, so the second start below
		// skips login and opens MainActivity.
		Screens.register(server, "13800138000", "secret");
		assertTrue(Screens.logIn("13800138000", "secret") instanceof MainActivity);

		assertTrue(Screens.next(start()) instanceof MainActivity);
	}
}
