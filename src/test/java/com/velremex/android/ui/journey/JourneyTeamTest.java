package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.userinfo.UserInfoActivity;
import com.velremex.android.widget.MyDialogMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A journey's team from its menu: the members with their roles, and one's own card. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTeamTest extends JourneyTestBase {

	private Activity fromMenu(JourneyActivity_Describe_Manager describe, int item) {
		Screens.click(describe, R.id.activity_journey_describe_menu);
		shown(MyDialogMenu.class).findViewById(item).performClick();
		return Screens.next(describe);
	}

	@Test
	public void teamListsTheCaptainWhoseOwnRowOpensHisProfile() {
		seed("青海湖");
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Activity team = fromMenu(describe, R.id.widget_dialog_menu_team);
		ListView members = (ListView) team.findViewById(R.id.activity_journey_team_listview);
		waitForRows(members, 1);
		assertEquals("1", ((TextView) team.findViewById(R.id.activity_journey_team_teamers)).getText().toString());
		VelremexGroupMember captain = (VelremexGroupMember) members.getItemAtPosition(0);
		assertEquals(15L, captain.getRole().longValue());

		members.performItemClick(null, 0, 0);
		assertTrue(Screens.next(team) instanceof UserInfoActivity);

		Activity card = fromMenu(describe, R.id.widget_dialog_menu_info);
		Screens.runUntil(() -> "没有相关数据".equals(Screens.toast()));
		assertTrue(card instanceof JourneyActivity_Team_UserInfo);
	}
}
