/*
 * While A is logged in, makes two journeys, one seven days ahead and one 300 days back, and a
 * travel note through the web API classes, then follows the me tab's links. The journey list must
 * show only the coming journey, and its row links to a history screen that lists the past one. The
 * notes screen must list the note with its empty-list hint hidden.
 */
package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Timestamp;
import com.velremex.bean.TravelNewBean;
import com.velremex.web.ForumApi;
import com.velremex.web.JourneyApi;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;

/** From the "me" tab: my journeys, those already set off, and my travel notes. */
public class MyJourneysTest extends V1Users {

	/**
	 * A day in milliseconds, 86,400,000; the long literal keeps products such as 300 * DAY =
	 * 25,920,000,000 from overflowing int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	@Test
	public void comingAndPastJourneysAndTravelNotes() {
		logIn(A);
		// A's journeys and note are made with the app's own web calls; the screens that make them
		// are the home tab's
		journey("黄山三日", new Date(System.currentTimeMillis() + 7 * DAY));
		journey("去年的海边", new Date(System.currentTimeMillis() - 300 * DAY));
		TravelNewBean note = new TravelNewBean();
		note.setAnonymous("N");
		ForumContentBean text = new ForumContentBean();
		text.setType("text");
		text.setContent("山顶日出");
		note.addContent(text);
		assertTrue(ForumApi.defaultApi().addTravelNew(note, new Timestamp(), new ResultObject()));

		Activity main = main("tab_4");
		waitForText(main, R.id.user_nickname, "阿甲");
		Screens.click(main, R.id.user_info_journey_layout);
		Activity journeys = Screens.next(main);
		assertEquals(UserJourneyActivity.class, journeys.getClass());
		final ListView list = (ListView) journeys.findViewById(R.id.list_view);
		// only the coming one, with the way to the past ones on its row
		row(list, 1);
		String shown = Screens.texts(list).toString();
		assertTrue(shown, shown.contains("黄山三日") && !shown.contains("去年的海边"));
		list.getChildAt(1).findViewById(R.id.journey_history_item_layout).performClick();
		Activity history = Screens.next(journeys);
		assertEquals(UserHistoryJourneyActivity.class, history.getClass());
		// The past journey's screen is opened and closed at once; only reaching it through its
		// title is checked.
		tap(history, (ListView) history.findViewById(R.id.list_view), "去年的海边").finish();

		Screens.click(main, R.id.user_info_forumn_layout);
		final Activity notes = Screens.next(main);
		assertEquals(UserTravelNewActivity.class, notes.getClass());
		// The notes list is polled until both hold at the same time: it shows the note, and the
		// empty-list hint is hidden.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView notesList = (ListView) notes.findViewById(R.id.list_view);
				row(notesList, 0);
				return Screens.texts(notesList).toString().contains("山顶日出")
						&& !((TextView) notes.findViewById(R.id.no_travel_hint)).isShown();
			}
		});
	}

	/**
	 * Saves a three-day journey with the given subject and departure, and fails the test if the
	 * save returns false.
	 */
	private static void journey(String subject, Date goOff) {
		Journey j = new Journey();
		j.setSubject(subject);
		j.setGooff(goOff);
		j.setDay(3);
		assertTrue(JourneyApi.defaultApi().saveJourney(j, new ResultObject()));
	}
}
