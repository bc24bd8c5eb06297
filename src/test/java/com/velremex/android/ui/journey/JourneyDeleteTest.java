/*
 * Checks that a journey's captain can dissolve it. Cancelling the confirm dialog keeps the page
 * open, while confirming it closes the page with a toast. The test then polls the v2 journey API
 * until the journey's info query fails. Last, it reloads the journey list found in the base
 * class's list screen and waits for that list to show one row.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.JourneyUserListView;
import com.velremex.android.widget.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The captain dissolves a journey from its page, after first thinking better of it. */
@RunWith(RobolectricTestRunner.class)
public class JourneyDeleteTest extends JourneyTestBase {

	@Test
	public void captainDissolvesTheJourney() {
		final Journey journey = seed("青海湖");
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_bnt_dissolve);
		// Screens.texts over the dialog's decor view reads the confirm question from the dialog's
		// whole window.
		assertTrue(Screens.texts(shown(MyDialog.class).getWindow().getDecorView()).contains("你确定要解散该行程 ?"));
		shown(MyDialog.class).findViewById(R.id.widget_dialog_confirm_cancel).performClick();
		// After cancel the page must stay open.
		assertFalse(describe.isFinishing());

		Screens.click(describe, R.id.activity_journey_bnt_dissolve);
		shown(MyDialog.class).findViewById(R.id.widget_dialog_confirm_ok).performClick();
		waitUntilFinished(describe);
		assertEquals("申请已发送", Screens.toast());
		// Dissolving may reach the server after the page closes, so the info query is polled until
		// it returns false.
		Screens.runUntil(() -> !VelremexWebApiImpl.defaultWebApi().getJourneyApi().queryJourneyInfo(journey.getId(), new ResultObject()));

		// Finds the JourneyUserListView inside the view pager and reloads it, so the row count
		// comes from a fresh load.
		JourneyUserListView mine = find(list.findViewById(R.id.activity_journey_viewpager), JourneyUserListView.class);
		mine.onReload();
		waitForRows((ListView) mine, 1);
	}
}
