/*
 * Invites a phone number from a journey's menu: an empty number and a seven-digit number are each
 * refused with their own toast. An eleven-digit number is accepted, and Robolectric's shadow
 * SmsManager must show a multipart text sent to it.
 */
package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import com.velremex.android.ui.InviteActivity;
import com.velremex.android.ui.JourneyPhoneInviteActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;

/**
 * Inviting by phone number from a journey's menu: the number is checked, then gets the invite as a
 * text message.
 */
public class InviteTest extends V1Home {

	@Test
	public void theAuthorInvitesAPhoneNumberFromTheJourneysMenuWhichRefusesAShortNumber() {
		smsService();
		logInNew();
		Activity detail = detail(publishJourney("川西环线", 1));
		menu(detail, "邀请队员");
		Activity invite = Screens.next(detail);
		assertTrue(invite instanceof InviteActivity);
		Screens.click(invite, R.id.activity_journey_invite_phone);
		Activity phone = Screens.next(invite);
		assertTrue(phone instanceof JourneyPhoneInviteActivity);

		Screens.click(phone, R.id.invite_btn);
		// With nothing typed, the button only prompts for a number.
		assertEquals("请输入手机号码", Screens.toast());
		Screens.type(phone, R.id.invite_edit, "1391234");
		Screens.click(phone, R.id.invite_btn);
		// Seven digits count as a bad format, not as empty.
		assertEquals("手机号码格式错误", Screens.toast());
		Screens.type(phone, R.id.invite_edit, "13912345678");
		Screens.click(phone, R.id.invite_btn);
		assertEquals("邀请已发送", Screens.toast());
		// The last multipart message recorded by the shadow SmsManager must go to the number just
		// typed.
		assertEquals("13912345678", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
	}
}
