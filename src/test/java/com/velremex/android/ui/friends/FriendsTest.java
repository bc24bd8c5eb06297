/*
 * Exercises friend handling in the app, with the accounts A, B and C inherited from TwoUsers. Each
 * test logs one account in on the app and keeps others online as separate XMPP connections. Those
 * connections watch for results through PacketCollectors filtered by presence type, or through
 * their roster entries, so each action taken on screen is checked by what the peer actually
 * receives. Screen changes that happen later are awaited by polling with Screens.runUntil.
 */
package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;

import java.util.concurrent.Callable;

/** v2's friends: finding people, friend requests, the friend list and a friend's menu. */
public class FriendsTest extends TwoUsers {

	@Test
	public void findAPersonByAccountAndAskToBeFriends() throws Exception {
		XMPPConnection b = online(B);
		// Collects only subscribe presences, the form in which A's friend request reaches B.
		PacketCollector asked = b.createPacketCollector(new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe;
			}
		});
		// The search starts on A's friend tab, where the top bar's right button opens the add
		// screen.
		Activity friends = tab(Screens.logIn(A, "secret"), R.id.main_footer_friend);
		Screens.click(friends, R.id.head_top_bar_right);
		final Activity add = Screens.next(friends);

		// Searching with no account is refused on the screen.
		Screens.click(add, R.id.search_title_btn);
		assertEquals("请输入关键字", Screens.toast());

		Screens.type(add, R.id.search_title_edit, "10001");
		Screens.click(add, R.id.search_title_btn);
		final ListView list = (ListView) add.findViewById(R.id.activity_friends_add_friendslist);
		// Waits until the first result row shows its add button, the sign that the search results
		// have loaded.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, 0).findViewById(R.id.item_stranger_add).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(texts(row(list, 0)).contains("Velremex:10001"));
		row(list, 0).findViewById(R.id.item_stranger_add).performClick();
		assertEquals("邀请已发送", Screens.toast());

		// Waits up to 10 seconds; a null result here means no request reached B.
		Presence request = (Presence) asked.nextResult(10000);
		assertNotNull(request);
		// The resource after the slash is stripped, so only the bare address is compared; 10000 is
		// A, the sender.
		assertEquals("10000@im.example", request.getFrom().replaceAll("/.*", ""));
	}

	@Test
	public void acceptOneFriendRequestAndRefuseAnother() throws Exception {
		final XMPPConnection a = online(A);
		XMPPConnection c = online(C);
		// Collects unsubscribed presences, the reply C gets when B refuses its request.
		PacketCollector refused = c.createPacketCollector(new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.unsubscribed;
			}
		});
		Activity messages = tab(Screens.logIn(B, "secret"), R.id.main_footer_chat);
		ListView system = systemMessages(messages);

		// A asks B (10001) from its own connection, which produces the system message B then
		// agrees to.
		a.getRoster().createEntry("10001@im.example", null, null);
		Screens.click(tap(messages, system, "10000请求添加您为好友"), R.id.activity_friends_system_detail_agree);
		assertEquals("处理成功", Screens.toast());
		// Agreeing is complete once A's roster entry for B has the type both, meaning each side is
		// subscribed to the other.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterEntry b = a.getRoster().getEntry("10001@im.example");
				return b != null && b.getType() == RosterPacket.ItemType.both;
			}
		});

		// The app notifies at most once a second (NotificationUtils.SPACE_TIME); a request within
		// that shows only when the page is opened again.
		Thread.sleep(1100);
		c.getRoster().createEntry("10001@im.example", null, null);
		Screens.click(tap(messages, system, "10002请求添加您为好友"), R.id.activity_friends_system_detail_refuse);
		// The refusal must reach C as an unsubscribed presence within 10 seconds.
		assertNotNull(refused.nextResult(10000));

		// A request already answered is not answered again.
		int answered = rowWith(system, "10000请求添加您为好友");
		system.performItemClick(system.getChildAt(answered), answered, answered);
		assertEquals("已处理！", Screens.toast());
	}

	@Test
	public void friendListAndAFriendsMenu() throws Exception {
		// B accepts A, who then shows in B's friend list.
		final XMPPConnection a = online(A);
		Activity main = Screens.logIn(B, "secret");
		acceptFriend(main, a, "10001", "10000");
		Activity friends = tab(main, R.id.main_footer_friend);
		final ListView list = (ListView) friends.findViewById(R.id.friend_list_view);
		// After accepting, A is the only friend, so its row comes first.
		assertTrue(texts(row(list, 0)).contains("10000"));

		// A tap opens the chat with that friend.
		list.performItemClick(row(list, 0), 0, 0);
		Activity chat = Screens.next(friends);
		assertTrue(chat instanceof com.velremex.android.ui.message.Message_Chat_Person);
		assertEquals("10000", ((TextView) chat.findViewById(R.id.head_top_bar_title)).getText().toString());

		// A remark name can't be empty; a given one shows in the list.
		longPress(list, 0);
		tapInDialog(R.id.dialog_person_modify_nickname);
		tapInDialog(R.id.activity_dialog_edit_ok);
		assertEquals("备注名不能为空", Screens.toast());
		longPress(list, 0);
		tapInDialog(R.id.dialog_person_modify_nickname);
		((EditText) Screens.dialog().findViewById(R.id.activity_dialog_edit_content)).setText("老王");
		tapInDialog(R.id.activity_dialog_edit_ok);
		// The rename completes later, so the list is polled until row 0 shows the new name.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(row(list, 0)).contains("老王");
			}
		});

		// Deleting ends the friendship on both sides.
		longPress(list, 0);
		tapInDialog(R.id.dialog_person_delete);
		tapInDialog(R.id.dialog_delete_ok);
		// Done when B's list is empty and A's roster still holds B but with the type none, meaning
		// neither side is subscribed.
		Screens.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RosterEntry b = a.getRoster().getEntry("10001@im.example");
				return list.getAdapter().getCount() == 0 && b != null && b.getType() == RosterPacket.ItemType.none;
			}
		});
	}
}
