/*
 * Checks the team screen reached from a journey's menu, first for the captain alone and then with
 * a second user online on his own XMPP connection. fromMenu opens the menu, taps an item and
 * returns the screen that tap starts, while member registers and logs in the second user and lets
 * him into the journey. Each role change, removal or hand-over goes through the member row's
 * picker, and some also go through a confirm dialog. Each one is then checked twice: by the IQ
 * collected on the member's connection, and by the team list reloaded from the server. The last
 * test swaps System.out to see the app handle a hand-over sent back to it.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.xmpp.custom.IQ.muc.OwnerExchangeIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.friends.TwoUsers;
import com.velremex.android.ui.userinfo.UserInfoActivity;
import com.velremex.android.widget.MyDialog;
import com.velremex.android.widget.MyDialogMenu;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** A journey's team from its menu: the members with their roles, one's own card, the captain's changes. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTeamTest extends JourneyTestBase {

	/**
	 * The item is a view id inside the shown MyDialogMenu; Screens.next returns the activity the
	 * click starts.
	 */
	private Activity fromMenu(JourneyActivity_Describe_Manager describe, int item) {
		Screens.click(describe, R.id.activity_journey_describe_menu);
		shown(MyDialogMenu.class).findViewById(item).performClick();
		return Screens.next(describe);
	}

	/** Another user, online on his own client, whom the captain let into the journey. */
	private XMPPConnection member(Journey journey) throws Exception {
		// This number differs from the captain's PHONE, so the two are separate users.
		Screens.register(server, "13700137001", "secret");
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		other.connect();
		other.login("13700137001", "secret", "other");
		TwoUsers.letIn(other, null, journey.getId());
		return other;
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

		// Tapping one's own row opens UserInfoActivity, while the tests below show that another
		// member's row opens the role picker instead.
		members.performItemClick(null, 0, 0);
		assertTrue(Screens.next(team) instanceof UserInfoActivity);

		// The card screen opens even though the no-data toast shows.
		Activity card = fromMenu(describe, R.id.widget_dialog_menu_info);
		Screens.runUntil(() -> "没有相关数据".equals(Screens.toast()));
		assertTrue(card instanceof JourneyActivity_Team_UserInfo);
	}

	/**
	 * The captain makes a member the finance, then removes him (after first backing out of the
	 * confirmation); the member, online on his own client, is told of both.
	 */
	@Test
	public void captainGrantsFinanceThenRemovesTheMember() throws Exception {
		Journey journey = seed("青海湖");
		XMPPConnection other = member(journey);
		String member = StringUtils.parseName(other.getUser());
		// The collector exists before any change is made, so the grant and the removal are both
		// queued for nextResult.
		PacketCollector told = other.createPacketCollector(new PacketTypeFilter(RoleGrantIQ.class));

		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Activity team = fromMenu(describe, R.id.widget_dialog_menu_team);
		ListView members = (ListView) team.findViewById(R.id.activity_journey_team_listview);
		waitForRows(members, 2);
		// With two rows loaded, row 1 is the member here.
		members.performItemClick(null, 1, 1);
		// Picker row 3 is the grant that the member receives as new role "1".
		pick(3);
		Screens.runUntil(() -> "角色修改成功".equals(Screens.toast()));
		RoleGrantIQ grant = (RoleGrantIQ) told.nextResult(5000);
		assertEquals("1", grant.getNewrole());
		assertEquals("success", grant.getState());

		// "删除TA", then cancel: nothing is sent
		members.performItemClick(null, 1, 1);
		// Row 5 opens a confirm picker; its row 1 backs out, and the 500 ms wait then shows that
		// nothing was sent.
		pick(5);
		pick(1);
		assertNull(told.nextResult(500));
		members.performItemClick(null, 1, 1);
		pick(5);
		// This time row 0 confirms, and the removal reaches the member as a RoleGrantIQ with new
		// role "-1".
		pick(0);
		Screens.runUntil(() -> "删除队员成功".equals(Screens.toast()));
		RoleGrantIQ removed = (RoleGrantIQ) told.nextResult(5000);
		assertEquals(member, removed.getReceiver());
		assertEquals("-1", removed.getNewrole());
		// The member's connection is closed before the team is reloaded.
		Screens.leave(other);

		// the team as the server now has it
		Activity after = fromMenu(describe, R.id.widget_dialog_menu_team);
		// Waits for the member count to drop back to 1 before checking that the list also has one
		// row.
		waitForText((TextView) after.findViewById(R.id.activity_journey_team_teamers), "1");
		assertEquals(1, ((ListView) after.findViewById(R.id.activity_journey_team_listview)).getCount());
	}

	/** The captain hands the team over (after first backing out), and is a member after. */
	@Test
	public void captainHandsTheTeamOver() throws Exception {
		Journey journey = seed("青海湖");
		XMPPConnection other = member(journey);
		String member = StringUtils.parseName(other.getUser());
		PacketCollector told = other.createPacketCollector(new PacketTypeFilter(OwnerExchangeIQ.class));
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Activity team = fromMenu(describe, R.id.widget_dialog_menu_team);
		ListView members = (ListView) team.findViewById(R.id.activity_journey_team_listview);
		waitForRows(members, 2);
		members.performItemClick(null, 1, 1);
		// For the hand-over, row 4 opens a MyDialog confirm rather than a second picker.
		pick(4);
		shown(MyDialog.class).findViewById(R.id.widget_dialog_confirm_cancel).performClick();
		assertNull(told.nextResult(500));
		members.performItemClick(null, 1, 1);
		pick(4);
		shown(MyDialog.class).findViewById(R.id.widget_dialog_confirm_ok).performClick();
		Screens.runUntil(() -> "角色修改成功".equals(Screens.toast()));
		assertEquals("success", ((OwnerExchangeIQ) told.nextResult(5000)).getState());

		// the team as the server now has it: he leads, and the one who handed over can't invite
		Activity after = fromMenu(describe, R.id.widget_dialog_menu_team);
		ListView now = (ListView) after.findViewById(R.id.activity_journey_team_listview);
		// After the hand-over the member heads the list; the test loops because the reload is
		// asynchronous.
		Screens.runUntil(() -> now.getCount() == 2
				&& member.equals(((VelremexGroupMember) now.getItemAtPosition(0)).getUsername()));
		assertEquals(0L, ((VelremexGroupMember) now.getItemAtPosition(1)).getRole().longValue());
		// The right bar button is hidden for the one who handed the team over.
		assertEquals(View.INVISIBLE, after.findViewById(R.id.head_top_bar_right).getVisibility());

		// he hands it back: the push reaches the app's hand-over handler, which prints it
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		// The member sends the hand-over back, addressed to the app's logged-in user, with the
		// journey's id as text.
		OwnerExchangeIQ back = new OwnerExchangeIQ();
		back.setJnyid(journey.getId().toString());
		back.setReceiver(IMAuthorizationData.getVelremexUser().getUsername());
		other.sendPacket(back);
		Screens.runUntil(() -> printed.toString().contains("exchangeIQ received"));
		System.setOut(out);
		Screens.leave(other);
	}
}
