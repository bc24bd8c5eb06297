/*
 * Checks that the home tab shows published journeys, picks up new ones only on a pull, and refuses
 * a blank search.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.android.view.PullRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTabTest extends V1Home {

	@Test
	public void theHomeTabShowsPublishedJourneysAndAPullBringsNewOnes() {
		logInNew();
		publishJourney("川西环线", 1);
		MainActivity main = main();
		View journeys = main.findViewById(R.id.tab_1_journey_layout);
		waitText(journeys, "川西环线");

		publishJourney("稻城亚丁", 2);
		// The second journey must not appear until the scroll view is pulled.
		assertFalse(texts(journeys).contains("稻城亚丁"));
		((PullRefreshScrollView) main.findViewById(R.id.scroll_view)).pull();
		waitText(journeys, "稻城亚丁");
		// After the pull, the newest journey must come right after the "热门行程 >" label.
		assertEquals("稻城亚丁", texts(journeys).get(texts(journeys).indexOf("热门行程 >") + 1));

		// searching with nothing typed is refused
		Screens.click(main, R.id.head_top_bar_search_input);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Pressing the dialog's search button with nothing typed must toast the place prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.bnt_search).performClick();
		assertEquals("请输入地点或景点", Screens.toast());
	}
}
