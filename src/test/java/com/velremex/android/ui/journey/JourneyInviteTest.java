/*
 * Checks the three ways of inviting people to a journey. Each test goes through inviteScreen,
 * which installs an SMS service and clears the last recorded message. It then seeds and opens the
 * journey and returns the screen for the chosen way. Invites by phone number and from the address
 * book are read back from Robolectric's ShadowSmsManager, which records the last text sent. The
 * friend test runs a second account on its own XMPP connection. The captain first accepts that
 * account's friend request, then invites it. The friend gets a GroupInviteIQ and answers it, and
 * the journey's team list must then show the friend as a member.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.ui.R;
import com.velremex.android.ui.ReadOnlyProvider;
import com.velremex.android.ui.Screens;
import com.velremex.android.widget.MyDialogMenu;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

/**
 * Inviting people to a journey: friends, who get the invitation on their own clients and may join, or
 * by text message, to a typed phone number or contacts of the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyInviteTest extends JourneyTestBase {

	/** The phone's address book. */
	public static final class Contacts extends ReadOnlyProvider {
		/**
		 * Ignores the uri, the selection, its arguments and the order, and returns the same two
		 * contacts for every query. Each row has three values, so the projection must name exactly
		 * three columns or MatrixCursor.addRow throws an IllegalArgumentException.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "张三", "13911112222", 1L });
			cursor.addRow(new Object[] { "李四", "13933334444", 2L });
			return cursor;
		}
	}

	/**
	 * A phone that can send text messages: its SMS service, which Robolectric leaves out, answers
	 * with the preferred subscription (SmsManager.divideMessage asks for it); sending itself is
	 * Robolectric's.
	 */
	@SuppressWarnings("unchecked")
	private void smsService() {
		try {
			// ISms is an internal platform interface, so it is loaded by name. A
			// ClassNotFoundException is turned into an AssertionError below, which fails the test.
			Class<?> type = Class.forName("com.android.internal.telephony.ISms");
			final Binder binder = new Binder();
			// The handler answers asBinder with one fixed Binder, any method returning int with 1,
			// and any returning boolean with false. Every other method gets null.
			Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
					method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? (Object) 1
							: method.getReturnType() == boolean.class ? (Object) false : null);
			// Registers the proxy as the "isms" service and marks it available, so a lookup of
			// "isms" finds this proxy.
			ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) type, (IInterface) service);
			ShadowServiceManager.setServiceAvailability("isms", true);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Robolectric's shadow of the default SmsManager. It keeps the parameters of the last text
	 * sent, which the tests read back.
	 */
	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/**
	 * Set by inviteScreen; the friend test comes back to this page after the invite to open the
	 * team list.
	 */
	private JourneyActivity_Describe_Manager describe;

	private Activity inviteScreen(int way) {
		smsService();
		// Clearing first means a message recorded earlier cannot make the null checks below fail
		// or a destination check pass.
		sms().clearLastSentTextMessageParams();
		seed("青海湖");
		describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_describe_invite);
		Activity invite = Screens.next(describe);
		Screens.click(invite, way);
		// Returns the screen that the tapped way starts from the invite screen.
		return Screens.next(invite);
	}

	@Test
	public void invitesAPhoneNumber() {
		Activity phone = inviteScreen(R.id.activity_journey_invite_phone);
		((EditText) phone.findViewById(R.id.invite_edit)).setText("1391234");
		Screens.click(phone, R.id.invite_btn);
		assertEquals("手机号码格式错误", Screens.toast());
		assertNull(sms().getLastSentTextMessageParams());

		((EditText) phone.findViewById(R.id.invite_edit)).setText("13912345678");
		Screens.click(phone, R.id.invite_btn);
		assertEquals("邀请已发送.", Screens.toast());
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals("13912345678", sent.getDestinationAddress());
		// The message must name the journey.
		assertTrue(sent.getText().contains("青海湖"));
	}

	@Test
	public void invitesContactsFromTheAddressBook() {
		// Registered before the screen opens, so the address book screen's query reaches Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity book = inviteScreen(R.id.activity_journey_invite_address);
		ListView contacts = (ListView) book.findViewById(R.id.contact_list);
		assertEquals(2, contacts.getCount());
		// Confirming with no contact picked must send nothing.
		Screens.click(book, R.id.head_top_bar_right);
		assertNull(sms().getLastSentTextMessageParams());

		((EditText) book.findViewById(R.id.search_title_edit)).setText("李");
		Screens.click(book, R.id.search_title_btn);
		// The provider returns both rows for any selection, so the drop to one row comes from the
		// screen's own filtering on 李.
		assertEquals(1, contacts.getCount());
		// A null view at position 0 picks the only row left, the second contact.
		contacts.performItemClick(null, 0, 0);
		Screens.click(book, R.id.head_top_bar_right);
		// The text goes to that contact's number, and the screen closes after sending.
		assertEquals("13933334444", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(book.isFinishing());
	}

	@Test
	public void invitesAFriendWhoJoins() throws Exception {
		// a friend (account 10001) on a client of his own, whose request the captain accepts
		Screens.register(server, "13700137001", "secret");
		// Connects the second account to the local server's XMPP port under the im.example domain.
		XMPPConnection friend = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		friend.connect();
		friend.login("13700137001", "secret", "other");
		// Keeps only GroupInviteIQ packets of type SET, so the invite and the later state change
		// both arrive here.
		PacketCollector invites = friend.createPacketCollector(
				p -> p instanceof GroupInviteIQ && ((GroupInviteIQ) p).getType() == IQ.Type.SET);
		friend.getRoster().createEntry("10000@im.example", null, null);
		Screens.click(main, R.id.main_footer_chat);
		Activity messages = Screens.currentTab(main);
		Screens.click(messages, R.id.child_title_right_txt);
		ListView system = (ListView) messages.findViewById(R.id.activity_message_system_listview);
		waitForRows(system, 1);
		system.performItemClick(null, 0, 0);
		// The captain opens the first system message and agrees, so the friend shows up in the
		// friend list below.
		Screens.click(Screens.next(messages), R.id.activity_friends_system_detail_agree);

		Activity friends = inviteScreen(R.id.activity_journey_invite_friend);
		ListView list = (ListView) friends.findViewById(R.id.activity_journey_invite_list_listview);
		waitForRows(list, 1);
		// nobody picked yet
		Screens.click(friends, R.id.head_top_bar_right);
		assertEquals("请选择好友", Screens.toast());
		list.performItemClick(null, 0, 0);
		Screens.click(friends, R.id.head_top_bar_right);
		assertEquals("邀请已发送", Screens.toast());

		// nextResult waits up to 10000 ms for the invite.
		GroupInviteIQ invited = (GroupInviteIQ) invites.nextResult(10000);
		assertEquals("invite", invited.getState());
		assertEquals("青海湖", invited.getGroupname());
		assertEquals("10000", invited.getInviter());
		// The answer carries the invite's group id and journey id with the state agree.
		GroupInviteIQ agree = new GroupInviteIQ();
		agree.setGroupid(invited.getGroupid());
		agree.setJnyid(invited.getJnyid());
		agree.setState("agree");
		friend.sendPacket(agree);
		// The server answers the friend's agree with another SET, whose state must be agreed.
		assertEquals("agreed", ((GroupInviteIQ) invites.nextResult(10000)).getState());

		// the friend is in the team now, as a member
		Screens.click(describe, R.id.activity_journey_describe_menu);
		shown(MyDialogMenu.class).findViewById(R.id.widget_dialog_menu_team).performClick();
		// Opens the team list through the page's menu dialog and waits for two rows.
		ListView team = (ListView) Screens.next(describe).findViewById(R.id.activity_journey_team_listview);
		waitForRows(team, 2);
		VelremexGroupMember member = (VelremexGroupMember) team.getItemAtPosition(1);
		assertEquals("10001", member.getUsername());
		// The friend's row is second and has role 0.
		assertEquals(0L, member.getRole().longValue());
		Screens.leave(friend);
	}
}
