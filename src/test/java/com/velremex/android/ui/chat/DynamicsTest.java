package com.velremex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.velremex.android.ui.JourneyDetailActivity;
import com.velremex.android.ui.my.V1Users;
import com.velremex.android.view.DynamicListView;
import com.velremex.android.view.NotLoginLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message tab's dynamics: what a friend did, and its detail. */
public class DynamicsTest extends V1Users {

	@Test
	public void aFriendsJourneyShowsAmongTheDynamicsAndOpensItsDetail() throws Exception {
		// not logged in, the message tab asks for a login instead
		Activity visitor = main("tab_3");
		assertTrue(find(visitor.getWindow().getDecorView(), NotLoginLayout.class).isShown());

		// A and B are friends and B publishes a journey, on clients of their own
		String a = session(A), b = session(B);
		call("/roster/add", b, B_ID, "numberid", String.valueOf(A_ID));
		call("/roster/agree", a, A_ID, "numberid", String.valueOf(B_ID), "_method", "put");
		String journey = call("/journey", b, B_ID, "subject", "黄山三日", "goOff", "2030-05-01 08:00");
		call("/journey/publish", b, B_ID, "id", journey);

		logIn(A);
		Activity main = main("tab_3");
		Activity detail = tap(main, find(main.getWindow().getDecorView(), DynamicListView.class), "黄山三日");
		assertEquals(JourneyDetailActivity.class, detail.getClass());
	}

	@Test
	public void theSecondAccountOfTheProcessKeepsItsDynamics() throws Exception {
		// A and B are friends and each publishes a journey, on clients of their own
		String a = session(A), b = session(B);
		call("/roster/add", b, B_ID, "numberid", String.valueOf(A_ID));
		call("/roster/agree", a, A_ID, "numberid", String.valueOf(B_ID), "_method", "put");
		call("/journey/publish", b, B_ID, "id", call("/journey", b, B_ID, "subject", "黄山三日", "goOff", "2030-05-01 08:00"));
		call("/journey/publish", a, A_ID, "id", call("/journey", a, A_ID, "subject", "泰山两日", "goOff", "2030-06-01 08:00"));

		logIn(A);
		Activity main = main("tab_3");
		tap(main, find(main.getWindow().getDecorView(), DynamicListView.class), "黄山三日");
		logIn(B);
		main = main("tab_3");
		tap(main, find(main.getWindow().getDecorView(), DynamicListView.class), "泰山两日");
		// off the network the tab shows what it kept
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main = main("tab_3");
		tap(main, find(main.getWindow().getDecorView(), DynamicListView.class), "泰山两日");
	}
}
