package com.velremex.android.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.chat.PersonalChatActivity;
import com.velremex.android.ui.my.V1Users;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A message that comes while the app shows no chat with its sender is put in the status bar,
 * whose tap opens that chat; while the chat is open, its messages are not notified.
 */
public class ChatNotificationTest extends V1Users {

	@Test
	public void aMessageWhileAwayIsNotifiedAndItsTapOpensTheChat() throws Exception {
		logIn(A);
		XMPPConnection b = online(B);
		say(b, "晚上见");
		Notification n = notification("晚上见");
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PersonalChatActivity.class.getName(), tapped.getComponent().getClassName());

		PersonalChatActivity chat = (PersonalChatActivity) Screens.open(tapped);
		final ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
		waitForWords(list, "晚上见");
		// opening the chat took the notification away, and with the chat open none comes back
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		say(b, "到了吗");
		waitForWords(list, "到了吗");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	private static void say(XMPPConnection b, String words) {
		Message m = new Message(A_ID + "@im.example", Message.Type.chat);
		m.setBody(words);
		b.sendPacket(m);
	}

	private static void waitForWords(final ListView list, final String words) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row(list, 0);
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView left = (TextView) list.getChildAt(i).findViewById(R.id.item_message_chat_left_word);
					if (left != null && left.isShown() && words.equals(left.getText().toString().trim())) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
