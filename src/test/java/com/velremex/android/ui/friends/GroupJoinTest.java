/*
 * Tests the two ways B gets into a group that A owns. In one, B searches on the app and applies,
 * and A answers from its own XMPP client. In the other, A sends an invitation that B accepts from
 * the message tab. Each test creates the group through the web API, logs B into the app, and puts
 * A online with a packet collector made before B acts, so the app's request is not missed. Both
 * end by waiting for the group to appear in B's friends tab group list.
 */
package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Getting into A's permanent group: B, on the app, finds it and applies, and A lets B in; or A
 * invites B, who accepts on the message tab. A uses clients of its own.
 */
public class GroupJoinTest extends TwoUsers {

	/** A's group, made over the web API as A's own app would, and its number. */
	private String groupOfA(String name) throws Exception {
		// The save answer is scanned for the first "name" field followed by digits; the optional
		// quote lets it match either a string or a number. find must run before group(1), which
		// throws if nothing matched.
		Matcher group = Pattern.compile("\"name\":\"?(\\d+)").matcher(postAs(A, "/group/save", "naturalname", name));
		group.find();
		return group.group(1);
	}

	/** The friends tab's group page, once it shows the group. */
	private static void waitForGroup(Activity main, String name) {
		// Picking the tab again opens the friends screen anew from the tab's intent, so its group
		// list is read after membership is granted.
		Activity friends = tab(main, R.id.main_footer_friend);
		Screens.click(friends, R.id.child_title2_mid_txt);
		rowWith((ListView) friends.findViewById(R.id.activity_friends_group_listview), name);
	}

	@Test
	public void findAGroupAndApplyToJoin() throws Exception {
		String group = groupOfA("周末骑行");
		Activity main = Screens.logIn(B, "secret");
		XMPPConnection a = online(A);
		// The filter keeps only SET IQs, which are the application itself, not any answers to it.
		PacketCollector applies = a.createPacketCollector(p -> p instanceof GroupApplyIQ && ((IQ) p).getType() == IQ.Type.SET);

		Activity friends = tab(main, R.id.main_footer_friend);
		Screens.click(friends, R.id.child_title2_mid_txt);
		Screens.click(friends, R.id.head_top_bar_right);
		Activity search = Screens.next(friends);
		// no group has this name
		Screens.type(search, R.id.search_title_edit, "爬山");
		Screens.click(search, R.id.search_title_btn);
		Screens.runUntil(() -> "该群组不存在".equals(Screens.toast()));
		Screens.type(search, R.id.search_title_edit, "骑行");
		Screens.click(search, R.id.search_title_btn);
		// A search for part of the name still lists the group.
		Activity info = tap(search, (ListView) search.findViewById(R.id.activity_friends_add_grouplist), "周末骑行");
		final Button apply = (Button) info.findViewById(R.id.activity_friends_group_info_break);
		// The button only gets its label once the group's info loads, so the test waits for it
		// before tapping.
		Screens.runUntil(() -> "申请加入".equals(apply.getText().toString()));
		Screens.click(info, R.id.activity_friends_group_info_break);
		assertEquals("邀请已发送", Screens.toast());

		// A gets the application and lets B in
		GroupApplyIQ applied = (GroupApplyIQ) applies.nextResult(10000);
		// State 0 marks a pending application; A answers it with the same IQ type, setting state 1
		// for the same group and applicant.
		assertEquals("0", applied.getState());
		assertEquals("10001", applied.getApplicant());
		GroupApplyIQ accept = new GroupApplyIQ();
		accept.setGroupid(group);
		accept.setApplicant(applied.getApplicant());
		accept.setState("1");
		a.sendPacket(accept);
		waitForGroup(main, "周末骑行");
	}

	@Test
	public void acceptAnInvitationToAGroup() throws Exception {
		String group = groupOfA("周末骑行");
		Activity main = Screens.logIn(B, "secret");
		XMPPConnection a = online(A);
		// This collector catches the answer that the app sends to A when B agrees.
		PacketCollector agreed = a.createPacketCollector(p -> p instanceof GroupInviteIQ && ((IQ) p).getType() == IQ.Type.SET);
		GroupInviteIQ invite = new GroupInviteIQ();
		invite.setGroupid(group);
		invite.setInviter("10000");
		invite.setInvitees(new ArrayList<String>(Arrays.asList("10001")));
		invite.setState("invite");
		a.sendPacket(invite);

		Activity messages = tab(main, R.id.main_footer_chat);
		ListView system = systemMessages(messages);
		// The invitation arrives as a system message whose text names the group.
		Activity detail = tap(messages, system, "邀请您加入群组(周末骑行)");
		final TextView name = (TextView) detail.findViewById(R.id.activity_friends_system_detail_name);
		// The test waits until the detail screen has loaded the group's name before agreeing.
		Screens.runUntil(() -> "周末骑行".equals(name.getText().toString()));
		Screens.click(detail, R.id.activity_friends_system_detail_agree);
		assertEquals("处理成功", Screens.toast());
		assertEquals("agree", ((GroupInviteIQ) agreed.nextResult(10000)).getState());
		waitForGroup(main, "周末骑行");

		// an invitation answered is not answered again
		int answered = rowWith(system, "邀请您加入群组");
		system.performItemClick(system.getChildAt(answered), answered, answered);
		assertEquals("已处理！", Screens.toast());
	}
}
