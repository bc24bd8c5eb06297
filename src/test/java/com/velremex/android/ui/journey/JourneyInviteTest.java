package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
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

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

/** Inviting people to a journey by text message: a typed phone number, or contacts of the address book. */
@RunWith(RobolectricTestRunner.class)
public class JourneyInviteTest extends JourneyTestBase {

	/** The phone's address book. */
	public static final class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "张三", "13911112222", 1L });
			cursor.addRow(new Object[] { "李四", "13933334444", 2L });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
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
			Class<?> type = Class.forName("com.android.internal.telephony.ISms");
			final Binder binder = new Binder();
			Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
					method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? (Object) 1
							: method.getReturnType() == boolean.class ? (Object) false : null);
			ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) type, (IInterface) service);
			ShadowServiceManager.setServiceAvailability("isms", true);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private Activity inviteScreen(int way) {
		smsService();
		sms().clearLastSentTextMessageParams();
		seed("青海湖");
		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_describe_invite);
		Activity invite = Screens.next(describe);
		Screens.click(invite, way);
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
		assertTrue(sent.getText().contains("青海湖"));
	}

	@Test
	public void invitesContactsFromTheAddressBook() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity book = inviteScreen(R.id.activity_journey_invite_address);
		ListView contacts = (ListView) book.findViewById(R.id.contact_list);
		assertEquals(2, contacts.getCount());
		Screens.click(book, R.id.head_top_bar_right);
		assertNull(sms().getLastSentTextMessageParams());

		((EditText) book.findViewById(R.id.search_title_edit)).setText("李");
		Screens.click(book, R.id.search_title_btn);
		assertEquals(1, contacts.getCount());
		contacts.performItemClick(null, 0, 0);
		Screens.click(book, R.id.head_top_bar_right);
		assertEquals("13933334444", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(book.isFinishing());
	}
}
