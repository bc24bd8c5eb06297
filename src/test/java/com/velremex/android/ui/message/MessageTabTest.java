package com.velremex.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.common.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.friends.TwoUsers;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** v2's message tab: the chat list and the system messages, with what is still unread. */
public class MessageTabTest extends TwoUsers {

	@Test
	public void chatListCountsUnreadUntilTheChatIsRead() throws Exception {
		XMPPConnection b = online(B);
		Activity main = Screens.logIn(A, "secret");
		acceptFriend(main, b, "10000", "10001");
		Activity messages = tab(main, R.id.main_footer_chat);
		ListView chats = (ListView) messages.findViewById(R.id.activity_message_chatlist_listview);

		// B writes twice while A looks at the list: one row, two unread.
		Chat chat = b.getChatManager().createChat("10000@im.example", null);
		chat.sendMessage("在吗");
		chat.sendMessage("明天出发");
		waitFor(chats, "明天出发", "2");
		Screens.runUntil(() -> texts(chats.getChildAt(rowWith(chats, "明天出发"))).contains("10001"));

		// A long press only asks; cancelled, the conversation stays.
		longPress(chats, rowWith(chats, "明天出发"));
		tapInDialog(R.id.dialog_delete_cancel);
		assertEquals(1, chats.getAdapter().getCount());

		// Read and left, the chat counts nothing unread.
		int i = rowWith(chats, "明天出发");
		chats.performItemClick(chats.getChildAt(i), i, i);
		ActivityController<Activity> person = opened(messages);
		rowWith((ListView) person.get().findViewById(R.id.activity_message_chat_person_listview), "在吗");
		person.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(person.get().isFinishing());
		person.pause().stop().destroy();
		waitFor(chats, "明天出发", null);
	}

	@Test
	public void systemMessagesStayUnreadUntilAnswered() throws Exception {
		XMPPConnection b = online(B);
		XMPPConnection c = online(C);
		Activity main = Screens.logIn(A, "secret");
		Activity messages = tab(main, R.id.main_footer_chat);
		ListView system = systemMessages(messages);

		// B's request comes in marked new, and counts on the tab.
		b.getRoster().createEntry("10000@im.example", null, null);
		View request = row(system, rowWith(system, "10001请求添加您为好友"));
		assertTrue(texts(request).contains("好友请求"));
		assertEquals(View.VISIBLE, request.findViewById(R.id.item_message_list_new).getVisibility());
		assertEquals(1, badge(main));

		// Its detail shows who asks and opens their profile; answered, it is read.
		Activity detail = tap(messages, system, "10001请求添加您为好友");
		assertEquals("添加好友", ((TextView) detail.findViewById(R.id.head_top_bar_title)).getText().toString());
		assertEquals("10001请求添加您为好友",
				((TextView) detail.findViewById(R.id.activity_friends_system_detail_content)).getText().toString());
		Screens.click(detail, R.id.activity_friends_system_detail_look);
		assertEquals("10001", Screens.next(detail).getIntent().getStringExtra("_key_account"));
		Screens.click(detail, R.id.activity_friends_system_detail_refuse);
		assertEquals("处理成功", Screens.toast());
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(system, 0).findViewById(R.id.item_message_list_new).getVisibility() == View.GONE;
			}
		});
		assertEquals(0, badge(main));

		// C asks (a second past the last notice, as the app notifies at most once a second); A
		// deletes the request, then taps its notice: the detail finds no message and closes.
		Thread.sleep(1100);
		c.getRoster().createEntry("10000@im.example", null, null);
		longPress(system, rowWith(system, "10002请求添加您为好友"));
		tapInDialog(R.id.dialog_delete_ok);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notice = shadowOf(shadowOf(nm).getNotification(NotificationUtils.ID_SYSTEM_ACTION).contentIntent)
				.getSavedIntent();
		Activity gone = Screens.open(notice);
		assertEquals("消息获取失败", Screens.toast());
		assertTrue(gone.isFinishing());
	}

	/** Waits until the list's row with the text shows the unread count (null: none). */
	private static void waitFor(final ListView list, final String text, final String unread) {
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView count = (TextView) list.getChildAt(rowWith(list, text)).findViewById(R.id.item_message_list_unread);
				return unread == null ? count.getVisibility() != View.VISIBLE
						: count.getVisibility() == View.VISIBLE && unread.equals(count.getText().toString());
			}
		});
	}

	/** The number the main screen's message tab shows. */
	private static int badge(Activity main) {
		return ReflectionHelpers.getField(main.findViewById(R.id.main_footer_chat), "mUnread");
	}

	/** Brings up the activity a screen started, with its controller to end it as the system does. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> opened(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		Class<Activity> type = (Class<Activity>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup();
	}
}
