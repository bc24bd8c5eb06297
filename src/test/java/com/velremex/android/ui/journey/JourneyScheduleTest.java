/*
 * Walks a day through the captain's screens. A day with a start and end place and one activity is
 * added; the activity's content is edited and the activity is deleted through its long-click
 * picker. The day is then deleted from the journey's context menu, and a reopened journey confirms
 * that no days remain. Each finished child screen's result is handed to its caller with returnTo
 * before the caller's list is checked.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A journey's days: the captain adds a day with an activity, edits and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class JourneyScheduleTest extends JourneyTestBase {

	@Test
	public void captainAddsEditsAndDeletesADayAndItsActivity() {
		seed("青海湖");
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_describe_addschudle);
		Activity day = Screens.next(describe);
		Screens.click(day, R.id.head_top_bar_right);
		assertEquals("出发地不能为空", Screens.toast());

		enter(day, R.id.activity_journey_schude_create_splace_layout, "西宁");
		enter(day, R.id.activity_journey_schude_create_eplace_layout, "黑马河");
		Screens.click(day, R.id.activity_journey_schude_create_add_activity);
		Activity activity = Screens.next(day);
		Screens.click(activity, R.id.head_top_bar_right);
		assertEquals("活动内容不能为空", Screens.toast());
		enter(activity, R.id.activity_journey_activity_create_content_layout, "环湖");
		Screens.click(activity, R.id.activity_journey_activity_create_type_layout);
		// Row 5 of the type picker is the type that the edit screen later shows as 观光.
		pick(5);
		Screens.click(activity, R.id.head_top_bar_right);
		waitUntilFinished(activity);
		// The day screen's activity list gets the new row only once this result is handed back.
		returnTo(day, activity);
		ListView activities = (ListView) day.findViewById(R.id.activity_journey_schude_create_listview);
		assertEquals(1, activities.getCount());

		// Tapping the row opens the create screen again, filled with the saved type and content.
		activities.performItemClick(activities.getChildAt(0), 0, 0);
		Activity edit = Screens.next(day);
		assertEquals("观光", ((TextView) edit.findViewById(R.id.activity_journey_activity_create_type)).getText().toString());
		enter(edit, R.id.activity_journey_activity_create_content_layout, "环湖骑行");
		Screens.click(edit, R.id.head_top_bar_right);
		waitUntilFinished(edit);
		returnTo(day, edit);
		assertEquals("环湖骑行", ((ActivityItem) activities.getItemAtPosition(0)).getContents());

		// The long-click listener is called directly with a null view; row 0 of the picker it
		// opens deletes the activity.
		activities.getOnItemLongClickListener().onItemLongClick(activities, null, 0, 0);
		pick(0);
		waitForRows(activities, 0);

		Screens.click(day, R.id.head_top_bar_left);
		returnTo(describe, day);
		ExpandableListView days = (ExpandableListView) describe.findViewById(R.id.activity_journey_describe_exlist);
		assertEquals(1, days.getExpandableListAdapter().getGroupCount());
		// Idling the main looper lays out the expandable list so that getChildAt(0) exists for the
		// context menu.
		shadowOf(Looper.getMainLooper()).idle();
		days.showContextMenuForChild(days.getChildAt(0));
		pick(0);
		Screens.runUntil(() -> days.getExpandableListAdapter().getGroupCount() == 0);

		// Reopening the journey loads its days afresh, so zero groups here shows that the deletion
		// was kept.
		JourneyActivity_Describe_Manager again = openMyJourney("青海湖");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ExpandableListView) again.findViewById(R.id.activity_journey_describe_exlist)).getExpandableListAdapter().getGroupCount());
	}
}
