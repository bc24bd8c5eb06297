/*
 * Drives the address-book invite end to end under Robolectric. Contacts answers every query made
 * under the contacts authority. The test publishes a journey and opens the address-book screen
 * from the journey's menu, then checks which contacts are listed. It first confirms with nothing
 * picked, then picks a row and confirms again, and expects a multipart text sent to that row's
 * number.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.velremex.android.ui.JourneyAdrBookListInviteActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.ReadOnlyProvider;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Inviting to a journey from the phone's address book, whose contacts a provider of the test's
 * own serves: the picked contact gets the invite as a text message.
 */
public class AddressBookInviteTest extends V1Home {

	/** The address book: a contact with a number, one without (not listed), one more with. */
	public static class Contacts extends ReadOnlyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns follow whatever projection the screen asks for, in its order,
			// so projection must not be null: its length is read below.
			MatrixCursor rows = new MatrixCursor(projection);
			// Each contact is name, number, id; the second one's empty number is what keeps it off
			// the list.
			Object[][] contacts = { { "王小明", "13912345678", 1L }, { "李四", "", 2L }, { "张三", "13987654321", 3L } };
			for (Object[] contact : contacts) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// DISPLAY_NAME maps to field 0 and NUMBER to field 1; any other column gets
					// field 2, the id. For example, a projection of NUMBER, DISPLAY_NAME, _ID on
					// the third contact gives 13987654321, 张三, 3L.
					row[i] = contact[projection[i].equals(Phone.DISPLAY_NAME) ? 0 : projection[i].equals(Phone.NUMBER) ? 1 : 2];
				}
				rows.addRow(row);
			}
			return rows;
		}
	}

	@Test
	public void theAuthorInvitesAPickedContactByTextMessage() {
		// This must run before the address-book screen queries, so that the query reaches
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		smsService();
		logInNew();
		Activity detail = detail(publishJourney("川西环线", 1));
		menu(detail, "邀请队员");
		Activity invite = Screens.next(detail);
		Screens.click(invite, R.id.activity_journey_invite_address);
		Activity book = Screens.next(invite);
		assertTrue(book instanceof JourneyAdrBookListInviteActivity);
		ListView contacts = (ListView) book.findViewById(R.id.contact_list);
		// Waiting on the last contact's row, shown as name(number), makes sure the list has loaded
		// before it is counted.
		waitText(contacts, "张三(13987654321)");
		// Three contacts minus the one without a number leaves two rows.
		assertEquals(2, contacts.getAdapter().getCount());

		Screens.click(book, R.id.head_top_bar_right);
		assertEquals("请选择好友", Screens.toast());
		// Row 1 must be 张三, as the destination check below shows.
		tapRow(contacts, 1);
		Screens.click(book, R.id.head_top_bar_right);
		assertEquals("邀请已发送.", Screens.toast());
		// Robolectric's shadow SmsManager records the last multipart message; its destination must
		// be the picked contact's number.
		assertEquals("13987654321", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
	}
}
