/*
 * Checks the three ways the home tab lists journeys. Two journeys are published with tags 1 and 3,
 * and only the first gets a photo. The tag list shows one tag at a time, and the road books show
 * only journeys with photos. A search dialog finds journeys by place, with a count toast. Each
 * check uses texts(), which collects the trimmed, non-empty text of visible text views only. So a
 * journey missing from a list means no visible view holds its subject.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velremex.android.ui.JourneyBoutiqueActivity;
import com.velremex.android.ui.JourneyListActivity;
import com.velremex.android.ui.JourneySearchActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.Journey;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class JourneyListsTest extends V1Home {

	@Test
	public void journeysAreListedByTagAsRoadBooksAndBySearch() throws Exception {
		logInNew();
		Journey sichuan = publishJourney("川西环线", 1);
		publishJourney("海南骑行", 3);
		// addPhoto writes an 8x8 PNG and puts it on the wall through FileApi. This is what lets
		// 川西环线 into the road books below.
		addPhoto(sichuan);
		MainActivity main = main();
		// Waiting for the second journey's subject makes sure the home list has loaded before any
		// other screen opens.
		waitText(main.findViewById(R.id.tab_1_journey_layout), "海南骑行");

		// by tag: the first tag (自驾) first, then 骑行
		Screens.click(main, R.id.tab_1_bnt_journey);
		Activity tags = Screens.next(main);
		assertTrue(tags instanceof JourneyListActivity);
		View list = tags.findViewById(R.id.journey_list_view);
		waitText(list, "川西环线");
		assertFalse(texts(list).contains("海南骑行"));
		((ViewGroup) tags.findViewById(R.id.journey_classify_layout)).getChildAt(2).performClick();
		waitText(list, "海南骑行");
		assertFalse(texts(list).contains("川西环线"));

		// road books: published journeys with photos
		Screens.click(main, R.id.tab_1_bnt_rb);
		Activity books = Screens.next(main);
		assertTrue(books instanceof JourneyBoutiqueActivity);
		waitText(books.findViewById(R.id.journey_list_view), "川西环线");
		assertFalse(texts(books.findViewById(R.id.journey_list_view)).contains("海南骑行"));

		// search from the home tab; a place no journey goes to finds nothing
		Activity found = search(main, "海南");
		assertTrue(found instanceof JourneySearchActivity);
		waitText(found.findViewById(R.id.journey_list_view), "海南骑行");
		assertEquals("搜索到1条行程", Screens.toast());
		// Screens.next(main) returns the screen main started last, so this second search gets its
		// own results screen.
		Activity none = search(main, "沙漠");
		waitToast("搜索到0条行程");
		assertFalse(texts(none.findViewById(R.id.journey_list_view)).contains("海南骑行"));
	}

	/**
	 * Opens the search dialog from the top bar, types the key into the latest dialog and taps
	 * search. It returns the screen that the search starts from main.
	 */
	private static Activity search(MainActivity main, String key) {
		Screens.click(main, R.id.head_top_bar_search_input);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_input)).setText(key);
		dialog.findViewById(R.id.bnt_search).performClick();
		return Screens.next(main);
	}
}
