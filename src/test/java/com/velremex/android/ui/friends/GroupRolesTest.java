/*
 * Acts as A on the app: makes a group, lets B and C in from their own clients, removes B from the
 * member list, then dissolves the group. Collectors on B and C are made before any action, so the
 * server's RoleGrantIQ and GroupDestoryIQ pushes are caught. Removal goes through two dialogs. A
 * cancelled warning is first checked to send B nothing, then the confirmed one.
 */
package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** v2's permanent group, as its owner keeps it: removing a member, dissolving the group. */
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class GroupRolesTest extends TwoUsers {

	@Test
	public void ownerRemovesAMemberThenDissolvesTheGroup() throws Exception {
		Activity friends = tab(Screens.logIn(A, "secret"), R.id.main_footer_friend);
		Activity group = openNewGroup(friends, "周末骑行");
		String name = ((VelremexGroup) group.getIntent().getSerializableExtra("_key_group_obj")).getName();
		XMPPConnection b = online(B), c = online(C);
		letIn(b, name, null);
		letIn(c, name, null);
		// B is told of its removal by a RoleGrantIQ. C, still a member at the end, is told of the
		// dissolution.
		PacketCollector bTold = b.createPacketCollector(new PacketTypeFilter(RoleGrantIQ.class));
		PacketCollector cTold = c.createPacketCollector(new PacketTypeFilter(GroupDestoryIQ.class));

		// the members, from the info page
		Screens.click(group, R.id.child_title2_right_txt);
		ViewGroup strip = (ViewGroup) group.findViewById(R.id.activity_friends_group_info_menbers);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		Activity members = Screens.next(group);
		ListView list = (ListView) members.findViewById(R.id.activity_friends_group_menbers_list);
		String bName = StringUtils.parseName(b.getUser());
		// Waits until the list shows at least two rows (position 1 exists) before pulling it down.
		row(list, 1);
		pullDown(list);
		// B only appears after the refresh brings the members from the server.
		int row = rowWith(list, bName);
		list.performItemClick(list.getChildAt(row), row, row);
		tapInDialog(R.id.dialog_group_person_delete);
		// backing out of the warning removes no one
		tapInDialog(R.id.dialog_delete_cancel);
		// No RoleGrantIQ within 500 ms shows that nothing was sent.
		assertNull(bTold.nextResult(500));
		list.performItemClick(list.getChildAt(row), row, row);
		tapInDialog(R.id.dialog_group_person_delete);
		tapInDialog(R.id.dialog_delete_ok);
		assertEquals("删除成功", Screens.toast());
		RoleGrantIQ removed = (RoleGrantIQ) bTold.nextResult(5000);
		assertEquals(bName, removed.getReceiver());
		assertEquals("success", removed.getState());
		// the members as the server now has them, once the list is refreshed
		pullDown(list);
		// The test waits until the list shows its pull-down header text again, then checks that C
		// is listed and B is not.
		Screens.runUntil(() -> texts(list).contains("下拉刷新"));
		rowWith(list, StringUtils.parseName(c.getUser()));
		assertFalse(texts(list).toString().contains(bName));

		// the owner dissolves it: the other member is told, and it leaves the owner's group list
		Screens.click(group, R.id.activity_friends_group_info_break);
		// The info page's bottom button asks for confirmation in a dialog before the owner's group
		// is dissolved.
		tapInDialog(R.id.widget_dialog_confirm_ok);
		GroupDestoryIQ dissolved = (GroupDestoryIQ) cTold.nextResult(5000);
		assertEquals(name, dissolved.getGroupid());
		assertEquals("success", dissolved.getState());
		// This reads the friends screen kept from the start, whose group list must drop the group.
		final ListView groups = (ListView) friends.findViewById(R.id.activity_friends_group_listview);
		Screens.runUntil(() -> !texts(groups).toString().contains("周末骑行"));
	}
}
