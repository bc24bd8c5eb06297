/*
 * Tests what v1's logo screen does on a first and a later start. On the first start it makes a
 * visitor account, loads the home classification data and opens the user guide. Leaving the guide
 * lands on the main screen's home tab, and the forum tab can then be switched to. On a later start
 * the guide is skipped and the main screen follows after a delay of about two seconds.
 */
package com.velremex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.my.UserGuideActivity;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.android.ui.tab.TabForumFragment;
import com.velremex.android.ui.tab.TabHomeFragment;
import com.velremex.android.view.ForumListView;
import com.velremex.db.SystemDao;
import com.velremex.db.VelremexPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class AppLogoActivityTest extends V1Start {

	@Test
	public void firstStartMakesAVisitorLoadsTheHomeDataAndShowsTheGuideThenHome() {
		Activity logo = Robolectric.buildActivity(AppLogoActivity.class).setup().get();
		Activity guide = Screens.next(logo);
		assertTrue(guide instanceof UserGuideActivity);
		// The visitor account's name is checked only for its "V" prefix.
		assertTrue(VelremexPreferences.getPreferences().getString("_key_visitor_account").startsWith("V"));
		assertFalse(SystemDao.defaultDao().queryClassify().isEmpty());

		Screens.click(guide, R.id.bnt_exit_guide);
		MainActivity main = (MainActivity) Screens.next(guide);
		// Idling the main looper lets the tab host's pending fragment transactions run before the
		// tabs are checked.
		shadowOf(Looper.getMainLooper()).idle();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(MainActivity.TAB_1, tabs.getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_1) instanceof TabHomeFragment);

		tabs.setCurrentTabByTag(MainActivity.TAB_2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_2) instanceof TabForumFragment);
		assertTrue(main.findViewById(R.id.list_view) instanceof ForumListView);
	}

	@Test
	public void laterStartShowsTheLogoForTwoSecondsThenHome() {
		Activity first = Robolectric.buildActivity(AppLogoActivity.class).setup().get();
		Activity guide = Screens.next(first);
		Screens.click(guide, R.id.bnt_exit_guide);
		// The main screen started from the guide is taken off the queue so the checks below see
		// only what the second logo screen starts.
		shadowOf(guide).getNextStartedActivity();

		Activity logo = Robolectric.buildActivity(AppLogoActivity.class).setup().get();
		// At 1900 ms, just under two seconds, nothing may have been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
		assertTrue(Screens.next(logo) instanceof MainActivity);
	}
}
