package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.chat.GroupSessionListView;
import com.velremex.android.ui.chat.MessageDetailActivity;
import com.velremex.android.ui.chat.MessageListActivity;
import com.velremex.android.ui.chat.PersonalChatActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * Friends, both users on the app in turn: A finds B and asks, B accepts on the system messages,
 * then B sees A's info, gives A a remark and deletes A.
 */
public class FriendsTest extends V1Users {

	@Test
	public void findAskAcceptRemarkAndDelete() {
		logIn(A);
		Activity friends = myFriends();
		Screens.click(friends, R.id.head_top_bar_right);
		Activity find = Screens.next(friends);
		assertEquals(FindFriendlyActivity.class, find.getClass());
		// searching with nothing typed is refused on the screen
		Screens.click(find, R.id.search_title_btn);
		assertEquals("请输入您要查找的totoole号或好友昵称", Screens.toast());
		Screens.type(find, R.id.search_title_edit, "阿乙");
		Screens.click(find, R.id.search_title_btn);
		final Activity info = tap(find, (ListView) find.findViewById(R.id.list_view), "阿乙");
		assertEquals(FriendlyInfoActivity.class, info.getClass());
		Screens.click(info, R.id.bottom_add_friend_layout);
		waitForToast("申请已经发送");

		// B logs in and gets the request among the system messages
		logIn(B);
		Activity main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		Activity system = tap(main, find(main.getWindow().getDecorView(), GroupSessionListView.class), "申请添加你为好友");
		assertEquals(MessageListActivity.class, system.getClass());
		// the request names its sender
		Activity detail = tap(system, (ListView) system.findViewById(R.id.list_view), "阿甲 申请添加你为好友");
		assertEquals(MessageDetailActivity.class, detail.getClass());
		Screens.click(detail, R.id.bnt_agree);
		waitForToast("处理成功");

		// A is now in B's friends; its chat's menu shows its info, takes a remark and deletes it
		friends = myFriends();
		final Activity chat = tap(friends, (ListView) friends.findViewById(R.id.list_view), "阿甲");
		assertEquals(PersonalChatActivity.class, chat.getClass());
		Screens.click(chat, R.id.head_top_bar_right);
		menu(1);
		Activity aInfo = Screens.next(chat);
		assertEquals(FriendlyInfoActivity.class, aInfo.getClass());
		waitForText(aInfo, R.id.user_nickname, "阿甲");

		Screens.click(chat, R.id.head_top_bar_right);
		menu(0);
		Intent input = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("_key_input_value", "老甲"));
		waitForToast("修改成功");
		friends = myFriends();
		final Activity renamed = tap(friends, (ListView) friends.findViewById(R.id.list_view), "老甲");

		Screens.click(renamed, R.id.head_top_bar_right);
		menu(2);
		Dialog sure = Screens.dialog();
		assertEquals("确认删除该好友 ?", ((TextView) sure.findViewById(R.id.dialog_delete_content)).getText().toString());
		sure.findViewById(R.id.dialog_delete_ok).performClick();
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return renamed.isFinishing();
			}
		});
		// the list it was opened from drops the row
		final ListView list = (ListView) friends.findViewById(R.id.list_view);
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().isEmpty();
			}
		});
	}

	@Test
	public void twoAcceptsInFlightEachMarkTheirOwnMessage() throws Exception {
		// A asks B to be friends and to join B's group, through the web API on clients of their own
		String a = session(A);
		call("/roster/add", a, A_ID, "numberid", String.valueOf(B_ID));
		call("/group/apply", a, A_ID, "groupid", call("/group", session(B), B_ID, "nickname", "周末爬山", "description", "每周六"));

		logIn(B);
		Activity main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		Activity system = tap(main, find(main.getWindow().getDecorView(), GroupSessionListView.class), "阿甲");
		final ListView list = (ListView) system.findViewById(R.id.list_view);
		TextView second = agree(list, 2);
		// B taps 同意 on the first; its busy dialog comes up (one message at a time, so the reply
		// waits), B backs out of it and taps 同意 on the second
		agree(list, 1).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (Screens.dialog() == null && System.currentTimeMillis() < end) {
			looper.runOneTask();
		}
		assertNotNull("no busy dialog", Screens.dialog());
		Screens.dialog().onBackPressed();
		second.performClick();
		// each reply marks its own message
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return agree(list, 1).getText().toString().equals("已同意") && agree(list, 2).getText().toString().equals("已同意");
			}
		});
	}

	/** The logged-in user's friends, from the "me" tab. */
	private static Activity myFriends() {
		Activity main = main("tab_4");
		Screens.click(main, R.id.user_info_friendly_layout);
		Activity friends = Screens.next(main);
		assertEquals(UserFriendlyActivity.class, friends.getClass());
		return friends;
	}

	/** The 同意 button of a system message's row (counting the list's header). */
	private static TextView agree(ListView list, int position) {
		return (TextView) row(list, position).findViewById(R.id.item_message_bnt);
	}
}
