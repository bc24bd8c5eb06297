package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.velremex.android.api.Journey;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.JourneyUserListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The journey tab: the user's own journeys, and making one from there. */
@RunWith(RobolectricTestRunner.class)
public class JourneyListTest extends JourneyTestBase {

	@Test
	public void createdJourneyShowsInMyJourneys() {
		Screens.click(list, R.id.child_title_right_txt);
		ListView mine = find(list.findViewById(R.id.activity_journey_viewpager), JourneyUserListView.class);
		waitForRows(mine, 1);
		Screens.click(list, R.id.activity_journey_left);
		Activity create = Screens.next(list);
		assertTrue(create instanceof JourneyActivity_Create);

		Screens.click(create, R.id.head_top_bar_right);
		assertEquals("行程名称不能为空", Screens.toast());

		enter(create, R.id.activity_journey_create_content_layout, "川藏线");
		enter(create, R.id.activity_journey_create_cycle_layout, "7");
		Screens.click(create, R.id.head_top_bar_right);
		waitUntilFinished(create);
		assertEquals("保存成功", Screens.toast());

		backToTab();
		waitForRows(mine, 2);
		Journey journey = (Journey) mine.getItemAtPosition(1);
		assertEquals("川藏线", journey.getTitle());
		assertEquals(7L, journey.getDays().longValue());
	}
}
