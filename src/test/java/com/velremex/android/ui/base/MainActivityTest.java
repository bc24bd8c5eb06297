/*
 * Drives the logged-in main screen under Robolectric. Before each test a fresh StandInServer is
 * started in a temporary folder, one phone account is registered on it, and Screens logs that
 * account in; the resulting MainActivity is kept for the test. Tests switch tabs by clicking
 * footer buttons and check both the tab host's tag and the activity shown. They also store an
 * unread chat through the database and a broadcast, and log out from the setting tab. The server
 * is stopped after every test.
 */
package com.velremex.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.XMPPMessageProvider;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.friends.Friends_Main;
import com.velremex.android.ui.journey.JourneyActivity_List;
import com.velremex.android.ui.message.Message_Main;
import com.velremex.android.ui.setting.TabMoreActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The main screen: its four tabs, the unread count on the message tab, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Used both to register and to log in, so the two calls always refer to the same account.
	 */
	private static final String PHONE = "13500135000";

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; its root is passed to
	 * StandInServer.start.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Set anew in logIn and stopped in stopServer, so no server carries over from one test to the
	 * next.
	 */
	private StandInServer server;
	private MainActivity main;

	/**
	 * Order matters: Screens.newProcess runs first, and the server must be started and handed to
	 * Screens.useServer before register and logIn can reach it.
	 */
	@Before
	public void logIn() throws Exception {
		Screens.newProcess();
		server = StandInServer.start(0, 0, dir.getRoot());
		Screens.useServer(server);
		Screens.register(server, PHONE, "secret");
		// The cast holds only if logging in lands on MainActivity; any other screen fails setup
		// with a ClassCastException.
		main = (MainActivity) Screens.logIn(PHONE, "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Clicks a footer button, asserts that the tab host switched to the expected tag, then returns
	 * the activity now shown in that tab so callers can check its type or click inside it.
	 */
	private Activity tab(int button, String tag) {
		Screens.click(main, button);
		assertEquals(tag, main.getTabHost().getCurrentTabTag());
		return Screens.currentTab(main);
	}

	@Test
	public void eachOfTheFourTabsOpensItsScreen() {
		// The journey tab is the one shown right after login, before any click.
		assertTrue(Screens.currentTab(main) instanceof JourneyActivity_List);
		assertTrue(tab(R.id.main_footer_chat, "chat") instanceof Message_Main);
		assertTrue(tab(R.id.main_footer_friend, "friend") instanceof Friends_Main);
		assertTrue(tab(R.id.main_footer_setting, "setting") instanceof TabMoreActivity);
		assertTrue(tab(R.id.main_footer_journey, "journey") instanceof JourneyActivity_List);
	}

	@Test
	public void theMessageTabShowsTheUnreadCount() {
		// a chat message stored as the IM client stores one it receives, then its broadcast
		XMPPMessageProvider provider = new XMPPMessageProvider();
		provider.setDatabaseApi(DatabaseServiceFactory.defaultDatabase());
		Message chat = new Message(IMAuthorizationData.getUsername() + "@im.example/Smack", Message.Type.chat);
		chat.setFrom("friend@im.example/Smack");
		chat.setBody("hi");
		provider.save(chat, "2010", false);
		// Sending the broadcast and then idling the main looper lets the receiver run before the
		// footer is drawn; without the idle the badge could still show the old count.
		main.sendBroadcast(new Intent("action_reload_message_statistics"));
		shadowOf(Looper.getMainLooper()).idle();

		// The badge is read by drawing the chat footer button onto an off-screen 200 by 100 bitmap
		// and collecting every text the shadow canvas recorded, so the check sees what is actually
		// painted.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.main_footer_chat).draw(canvas);
		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		// One stored message must give the count "1"; the drawn texts become the failure message.
		assertTrue(drawn.toString(), drawn.contains("1"));
	}

	@Test
	public void logOutFromTheMoreTabReturnsToLogin() {
		// Quitting must open LoginActivity, clear the auto_login preference and finish
		// MainActivity.
		Activity more = tab(R.id.main_footer_setting, "setting");
		Screens.click(more, R.id.activity_setting_quit);
		assertTrue(Screens.next(more) instanceof LoginActivity);
		assertFalse(VelremexPreferences.getPreferences().getBoolean("auto_login"));
		assertTrue(main.isFinishing());
	}
}
