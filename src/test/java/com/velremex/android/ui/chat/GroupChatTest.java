package com.velremex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.my.UserGroupsActivity;
import com.velremex.android.ui.my.V1Users;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;

/**
 * Group chat: B's group, which A was let into, talks in its room; A, on the app, reads B's words
 * in the group's chat and answers, and B, on a client of its own, gets the answer.
 */
public class GroupChatTest extends V1Users {

	@Test
	public void bothSidesSeeTheGroupsMessages() throws Exception {
		// B makes the group and lets A in, through the web API on clients of their own
		String b = session(B), a = session(A);
		String group = call("/group", b, B_ID, "nickname", "周末爬山", "description", "每周六");
		call("/group/apply", a, A_ID, "groupid", group);
		call("/group/agreeApply", b, B_ID, "applicant", String.valueOf(A_ID), "groupid", group, "_method", "put");

		logIn(A);
		XMPPConnection bOnline = online(B);
		String room = group + "@conference.im.example";
		Presence enter = new Presence(Presence.Type.available);
		enter.setTo(room + "/" + B_ID);
		bOnline.sendPacket(enter);
		PacketCollector toB = bOnline.createPacketCollector(new PacketTypeFilter(Message.class));

		Activity main = main("tab_4");
		waitForText(main, R.id.user_nickname, "阿甲");
		Screens.click(main, R.id.user_info_group_layout);
		Activity groups = Screens.next(main);
		assertEquals(UserGroupsActivity.class, groups.getClass());
		Activity chat = tap(groups, (ListView) groups.findViewById(R.id.list_view), "周末爬山");
		assertEquals(GroupChatActivity.class, chat.getClass());

		Message hello = new Message(room, Message.Type.groupchat);
		hello.setBody("大家好");
		bOnline.sendPacket(hello);
		final ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
		waitForWords(list, R.id.item_message_chat_left_word, "大家好");

		// nothing typed: the send button switches to voice instead of sending
		Screens.click(chat, R.id.chatblock_btnsent);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chatblock_voice).getVisibility());
		Screens.click(chat, R.id.chatblock_btnsent);
		Screens.type(chat, R.id.chatblock_edit, "出发");
		Screens.click(chat, R.id.chatblock_btnsent);
		waitForWords(list, R.id.item_message_chat_right_word, "出发");
		// the room brings B its own words back too, then A's answer and nothing else
		Message answer = null;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (answer == null || !"出发".equals(answer.getBody()))) {
			answer = (Message) toB.nextResult(500);
			assertTrue(answer == null || answer.getBody() == null || answer.getBody().matches("大家好|出发"));
		}
		assertTrue(answer != null && "出发".equals(answer.getBody()));
		assertEquals(room + "/" + A_ID, answer.getFrom());
	}

	private static void waitForWords(final ListView list, final int id, final String words) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row(list, 0);
				for (int i = 0; i < list.getChildCount(); i++) {
					View word = list.getChildAt(i).findViewById(id);
					if (word != null && word.isShown() && ((TextView) word).getText().toString().contains(words)) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
