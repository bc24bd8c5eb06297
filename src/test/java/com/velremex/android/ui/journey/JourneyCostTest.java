/*
 * Checks a journey's cost screens, reached through the cost entry of the journey page's menu
 * dialog. The first test books one cost of 90 shared by everyone. The team tab must then show one
 * group, and the totals tab must show 90.00 spent, a balance of -90.00 and 90 for the first
 * person. The personal tab must show 90.00 as well. Deleting that cost by long-press must empty
 * the team list with no sync-failure toast. The second test types a sharer's amount while the
 * total is still unset, and it must be refused.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.PersonalMoney;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.MyDialogMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A journey's costs: the captain books one and sees the team's and each person's totals. */
@RunWith(RobolectricTestRunner.class)
public class JourneyCostTest extends JourneyTestBase {

	/**
	 * Reads the text of the view with that id on the screen; the view must be a TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void bookedCostShowsInTheTotals() {
		seed("青海湖");
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_describe_menu);
		shown(MyDialogMenu.class).findViewById(R.id.widget_dialog_menu_cost).performClick();
		final Activity costs = Screens.next(describe);
		// A new journey's total starts at "0.00". Waiting for it makes sure the screen has loaded
		// before the tabs are used.
		Screens.runUntil(() -> "0.00".equals(text(costs, R.id.activity_journey_cost_total_cost)));

		Screens.click(costs, R.id.child_title2_mid_txt);
		Screens.click(costs, R.id.head_top_bar_right);
		Activity add = Screens.next(costs);
		// Saving before a cost type is chosen must give a toast, not a new cost.
		Screens.click(add, R.id.head_top_bar_right);
		assertEquals("请选择费用类型", Screens.toast());
		Screens.click(add, R.id.activity_journey_cost_add_use_layout);
		pick(1);
		enter(add, R.id.activity_journey_cost_add_money_layout, "90");
		// The all button shares the cost among every member, which is why the first person's
		// consumption comes out at the whole 90 below.
		Screens.click(add, R.id.activity_journey_cost_add_bnt_all);
		Screens.click(add, R.id.head_top_bar_right);
		waitUntilFinished(add);
		returnTo(costs, add);
		ExpandableListView team = (ExpandableListView) costs.findViewById(R.id.activity_journey_cost_team_listview);
		assertEquals(1, team.getExpandableListAdapter().getGroupCount());

		Screens.click(costs, R.id.child_title2_left_txt);
		assertEquals("90.00", text(costs, R.id.activity_journey_cost_total_cost));
		// With 90 booked and nothing else entered, the balance shown is the negative of the cost,
		// -90.00.
		assertEquals("-90.00", text(costs, R.id.activity_journey_cost_total_balance));
		ListView people = (ListView) costs.findViewById(R.id.activity_journey_cost_total_listview);
		// Consumption is a double, so it is compared to 90.0 within 0.001.
		assertEquals(90.0, ((PersonalMoney) people.getItemAtPosition(0)).getConsume(), 0.001);
		Screens.click(costs, R.id.child_title2_right_txt);
		assertEquals("90.00", text(costs, R.id.activity_journey_cost_personal_cost));

		// Deleting the booked cost (long-press its row, delete) empties the team list, with no
		// sync-failure message.
		Screens.click(costs, R.id.child_title2_mid_txt);
		// Calls the long-click listener directly, with a null view and flat position 1. The id is
		// getPackedPositionForChild(0, 0), which packs group 0 and child 0 into one long: the
		// first cost of the first group.
		team.getOnItemLongClickListener().onItemLongClick(team, null, 1,
				ExpandableListView.getPackedPositionForChild(0, 0));
		pick(0);
		// Stops waiting on either outcome, the list emptied or a failure toast, so a failure ends
		// the wait without running out the time limit. The asserts below then tell the two
		// outcomes apart.
		Screens.runUntil(() -> team.getExpandableListAdapter().getGroupCount() == 0
				|| "数据同步失败".equals(Screens.toast()));
		assertNotEquals("数据同步失败", Screens.toast());
		assertEquals(0, team.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void shareEnteredBeforeTheTotalIsRefused() {
		// A sharer's amount typed before any total is set is refused (the total counts as 0).
		seed("青海湖");
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_describe_menu);
		shown(MyDialogMenu.class).findViewById(R.id.widget_dialog_menu_cost).performClick();
		Activity costs = Screens.next(describe);
		Screens.click(costs, R.id.child_title2_mid_txt);
		Screens.click(costs, R.id.head_top_bar_right);
		Activity add = Screens.next(costs);
		ListView sharers = (ListView) add.findViewById(R.id.activity_journey_cost_add_listview);
		// The sharers' rows are filled in later, so the test waits for at least one before tapping
		// the first.
		Screens.runUntil(() -> sharers.getCount() > 0);
		sharers.performItemClick(sharers.getChildAt(0), 0, 0);
		// 30 is more than a total of 0, so the amount must be refused with a toast.
		answer("30");
		assertEquals("输入的金额不能大于总金额", Screens.toast());
	}
}
