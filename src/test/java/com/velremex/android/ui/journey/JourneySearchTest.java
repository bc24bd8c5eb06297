/*
 * Seeds two journeys with different day counts and searches for them from the search screen opened
 * off the tab: by keyword with the search button, and by days with search-all. firstFound opens
 * the results screen and reads the title in its second row.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.velremex.android.api.Journey;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching the journeys from the square: by a keyword, or by conditions such as the days. */
@RunWith(RobolectricTestRunner.class)
public class JourneySearchTest extends JourneyTestBase {

	/**
	 * Waits for exactly two rows and reads position 1, so each search here must leave one journey
	 * after the list's first row.
	 */
	private static String firstFound(Activity search) {
		Activity found = Screens.next(search);
		ListView rows = (ListView) found.findViewById(R.id.activity_journey_search_listview);
		waitForRows(rows, 2);
		return ((Journey) rows.getItemAtPosition(1)).getTitle();
	}

	@Test
	public void searchFindsJourneysByKeywordAndByDays() {
		seed("青海湖环湖", 3L);
		seed("川西小环线", 5L);
		Screens.click(list, R.id.activity_journey_left);
		Activity search = Screens.next(list);
		Screens.click(search, R.id.activity_journey_search_btn);
		assertEquals("请输入关键字", Screens.toast());

		((EditText) search.findViewById(R.id.activity_journey_search_key)).setText("川西");
		Screens.click(search, R.id.activity_journey_search_btn);
		assertEquals("川西小环线", firstFound(search));

		// Backs out and reopens the search screen, so the keyword typed above does not carry over
		// into the days search.
		Screens.click(search, R.id.head_top_bar_left);
		Screens.click(list, R.id.activity_journey_left);
		search = Screens.next(list);
		enter(search, R.id.activity_journey_search_days, "3");
		Screens.click(search, R.id.activity_journey_search_btn_all);
		assertEquals("青海湖环湖", firstFound(search));
	}

	/**
	 * Everything stays on one screen: the keyword 川西 alone would give 川西小环线. Finding 青海湖环湖 shows
	 * the cleared keyword was dropped and only the 3 days applied.
	 */
	@Test
	public void searchAllForgetsAClearedKeyword() {
		// A keyword searched before, then cleared from the field, no longer narrows "search all".
		seed("青海湖环湖", 3L);
		seed("川西小环线", 5L);
		Screens.click(list, R.id.activity_journey_left);
		Activity search = Screens.next(list);
		EditText key = (EditText) search.findViewById(R.id.activity_journey_search_key);
		key.setText("川西");
		Screens.click(search, R.id.activity_journey_search_btn);
		assertEquals("川西小环线", firstFound(search));

		key.setText("");
		enter(search, R.id.activity_journey_search_days, "3");
		Screens.click(search, R.id.activity_journey_search_btn_all);
		assertEquals("青海湖环湖", firstFound(search));
	}
}
