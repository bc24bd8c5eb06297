/*
 * Checks how a journey's captain edits its description. The seeded journey is saved through the v2
 * API with a departure at 08:00, and its page is opened. A description of 1001 characters is
 * refused with a toast. A short one is saved, handed back to the page and shown there. A freshly
 * opened page must show the saved text, and its edit screen must still hold the departure with its
 * time of day.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A journey's page: its captain edits the description. */
@RunWith(RobolectricTestRunner.class)
public class JourneyDescribeTest extends JourneyTestBase {

	@Test
	public void captainEditsTheDescription() {
		Journey journey = seed("青海湖");
		// The departure has a time of day, which the edit below must keep.
		journey.setGooff(DateUtils.toDate("2030-05-01 08:00", "yyyy-MM-dd HH:mm"));
		VelremexWebApiImpl.defaultWebApi().getJourneyApi().saveJourney(journey, null, new ResultObject());
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");

		Screens.click(describe, R.id.activity_journey_describe_edit);
		Activity edit = Screens.next(describe);
		EditText remark = (EditText) edit.findViewById(R.id.activity_journey_create_describe);
		// new char[1001] holds 1001 '\0' characters. replace turns them into a string of 1001
		// copies of one character, one over the limit of 1000.
		remark.setText(new String(new char[1001]).replace('\0', '湖'));
		Screens.click(edit, R.id.head_top_bar_right);
		assertEquals("描述长度不能大于1000", Screens.toast());

		remark.setText("环湖骑行三天");
		Screens.click(edit, R.id.head_top_bar_right);
		waitUntilFinished(edit);
		// Hands the edit screen's result to the page, which must then show the new text.
		returnTo(describe, edit);
		assertEquals("环湖骑行三天", ((TextView) describe.findViewById(R.id.activity_journey_describe_describe)).getText().toString());

		// A second page is opened so the description is checked on a new load too, not only on the
		// screen that got the edit's result.
		JourneyActivity_Describe_Manager again = openMyJourney("青海湖");
		waitForText((TextView) again.findViewById(R.id.activity_journey_describe_describe), "环湖骑行三天");
		Screens.click(again, R.id.activity_journey_describe_edit);
		// The date field uses yyyy-MM-dd HH:mm, so "08:00" shows the edit kept the departure's
		// time of day.
		assertEquals("2030-05-01 08:00",
				((TextView) Screens.next(again).findViewById(R.id.activity_journey_create_date)).getText().toString());
	}
}
