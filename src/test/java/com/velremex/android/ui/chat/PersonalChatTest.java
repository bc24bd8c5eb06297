package com.velremex.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.my.V1Users;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

/**
 * Chat one to one: B, on a client of its own, writes to A; A answers on the app with text, an
 * emoticon, an image and a voice clip, and B gets each. What B writes on the app while A is away,
 * to A or their group, comes at A's next login.
 */
public class PersonalChatTest extends V1Users {

	@Test
	public void textEmoticonImageAndVoiceBothWays() throws Exception {
		logIn(A);
		XMPPConnection b = online(B);
		PacketCollector toB = b.createPacketCollector(new PacketTypeFilter(Message.class));
		Message hello = new Message(A_ID + "@im.example", Message.Type.chat);
		hello.setBody("在吗");
		b.sendPacket(hello);
		notification("在吗");

		Activity main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		PersonalChatActivity chat = (PersonalChatActivity) tap(main,
				find(main.getWindow().getDecorView(), GroupSessionListView.class), "在吗");
		ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
		rowWith(list, "在吗");

		// sending with nothing typed switches to voice mode and sends nothing
		Screens.click(chat, R.id.chatblock_btnsent);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chatblock_voice).getVisibility());
		for (Object packet; (packet = toB.pollResult()) != null;) {
			assertEquals("receipt", ((Message) packet).getBody());
		}
		Screens.click(chat, R.id.chatblock_btnsent);

		Screens.type(chat, R.id.chatblock_edit, "到了");
		Screens.click(chat, R.id.chatblock_btnsent);
		assertEquals("到了", received(toB).getBody());

		// an emoticon from the panel goes as its name and shows as its picture
		Screens.click(chat, R.id.chatblock_expression);
		clickEmoticon((ViewGroup) chat.findViewById(R.id.chatblock_layoutemotion_chatemos), "微笑");
		assertEquals("/微笑", ((EditText) chat.findViewById(R.id.chatblock_edit)).getText().toString());
		Screens.click(chat, R.id.chatblock_btnsent);
		assertEquals("/微笑", received(toB).getBody());
		TextView shown = (TextView) rowWith(list, "/微笑").findViewById(R.id.item_message_chat_right_word);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);

		File photo = new File(dir.getRoot(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		Screens.click(chat, R.id.chatblock_btnmenu);
		Screens.click(chat, R.id.chatblock_btnphoto);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("_key_select_value", picked));
		Message image = received(toB);
		assertEquals("image", image.getBody());
		assertTrue(image.toXML().contains("key"));

		// what the recorder hands over when a press of 1.5 s ends on the voice button
		File clip = new File(dir.getRoot(), "clip.amr");
		FileOutputStream voice = new FileOutputStream(clip);
		voice.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 });
		voice.close();
		chat.sendVoice(clip, 1500);
		Message said = received(toB);
		assertEquals("voice", said.getBody());
		assertTrue(said.toXML().contains("1500"));
	}

	@Test
	public void whatCameWhileAwayComesAtTheNextLogin() throws Exception {
		// friends, both in B's group, through the web API on clients of their own
		String a = session(A), b = session(B);
		call("/roster/add", b, B_ID, "numberid", String.valueOf(A_ID));
		call("/roster/agree", a, A_ID, "numberid", String.valueOf(B_ID), "_method", "put");
		String group = call("/group", b, B_ID, "nickname", "周末爬山", "description", "每周六");
		call("/group/apply", a, A_ID, "groupid", group);
		call("/group/agreeApply", b, B_ID, "applicant", String.valueOf(A_ID), "groupid", group, "_method", "put");

		// A logs in, then B, who writes to A and to the group while A is away
		logIn(A);
		logIn(B);
		Activity main = main("tab_4");
		Screens.click(main, R.id.user_info_friendly_layout);
		Activity friends = Screens.next(main);
		say(tap(friends, (ListView) friends.findViewById(R.id.list_view), "阿甲"), "周六早上七点西门见");
		Screens.click(main, R.id.user_info_group_layout);
		Activity groups = Screens.next(main);
		say(tap(groups, (ListView) groups.findViewById(R.id.list_view), "周末爬山"), "记得带头盔和水壶");

		// A's next login: a session row for each, one unread, and the words in its chat
		logIn(A);
		main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		GroupSessionListView sessions = find(main.getWindow().getDecorView(), GroupSessionListView.class);
		for (int i = 1; i <= 2; i++) {
			assertEquals("1", ((TextView) row(sessions, i).findViewById(R.id.item_message_unread)).getText().toString());
		}
		for (String words : new String[] { "周六早上七点西门见", "记得带头盔和水壶" }) {
			rowWith((ListView) tap(main, sessions, words).findViewById(R.id.chat_list_view), words);
		}
	}

	@Test
	public void wordsWithAnAtSignComeWhole() throws Exception {
		// words holding a mail address come whole, not cut at its "@"
		logIn(A);
		XMPPConnection b = online(B);
		Message mail = new Message(A_ID + "@im.example", Message.Type.chat);
		mail.setBody("到了 x@y.com");
		b.sendPacket(mail);
		Activity main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		Activity chat = tap(main, find(main.getWindow().getDecorView(), GroupSessionListView.class), "到了");
		View row = rowWith((ListView) chat.findViewById(R.id.chat_list_view), "到了");
		assertEquals("到了 x@y.com", ((TextView) row.findViewById(R.id.item_message_chat_left_word)).getText().toString());
	}

	private static void say(Activity chat, String words) {
		Screens.type(chat, R.id.chatblock_edit, words);
		Screens.click(chat, R.id.chatblock_btnsent);
		rowWith((ListView) chat.findViewById(R.id.chat_list_view), words);
	}

	private static void clickEmoticon(ViewGroup panel, String name) {
		for (int i = 0; i < panel.getChildCount(); i++) {
			View child = panel.getChildAt(i);
			if (name.equals(child.getContentDescription())) {
				child.performClick();
			} else if (child instanceof ViewGroup) {
				clickEmoticon((ViewGroup) child, name);
			}
		}
	}

	private static Message received(final PacketCollector collector) {
		final Message[] got = new Message[1];
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				got[0] = (Message) collector.pollResult();
				// the app's read receipts for B's message are not what A says
				return got[0] != null && got[0].getBody() != null && !got[0].getBody().equals("receipt");
			}
		});
		return got[0];
	}

	/** The row of a chat list whose words (either side) hold the text, once it has one. */
	private static View rowWith(final ListView list, final String text) {
		final View[] found = new View[1];
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row(list, 0);
				for (int i = 0; i < list.getChildCount(); i++) {
					View child = list.getChildAt(i);
					for (int id : new int[] { R.id.item_message_chat_left_word, R.id.item_message_chat_right_word }) {
						TextView word = (TextView) child.findViewById(id);
						if (word != null && word.isShown() && word.getText().toString().contains(text)) {
							found[0] = child;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}
}
