/*
 * Serializes the app's custom IQs and packet extensions with toXML, parses the XML back through
 * MessageParser, and checks that each field survives. Connection.configure runs before every test,
 * so the parsing steps have the app's providers registered. The last test packs an unacknowledged
 * voice message into an OfflineMessageIQ and decodes its Base64 content to check the record it
 * holds.
 */
package com.velremex.android.api.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.IQ.OfflineMessageIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.extension.ImagePacket;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.util.MessageOper;
import com.velremex.android.api.xmpp.util.MessageParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The custom IQs and extensions as XML, read back by Smack's parser with the app's providers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomPacketTest {

	@Before
	public void registerProviders() {
		Connection.configure();
	}

	@Test
	public void groupInviteComesBackAsTheGroupInviteTheHandlersTake() {
		GroupInviteIQ invite = new GroupInviteIQ();
		invite.setGroupid("g1");
		invite.setInviter("100060@im.example");
		invite.setState(GroupInviteIQ.State.INVITING);
		invite.setInvitees(new ArrayList<String>(Arrays.asList("100006", "100041")));

		// parsePacket returns a plain Packet, so the instanceof check shows the custom provider
		// built a GroupInviteIQ from the XML.
		Packet read = MessageParser.parsePacket(invite.toXML());
		assertTrue(read instanceof GroupInviteIQ);
		GroupInviteIQ back = (GroupInviteIQ) read;
		assertEquals("g1", back.getGroupid());
		// The INVITING state comes back from getState as the string "invite".
		assertEquals("invite", back.getState());
		assertEquals(Arrays.asList("100006", "100041"), back.getInvitees());
	}

	@Test
	public void noticeIqReadsBackAsNotice() {
		NoticeIQ iq = new NoticeIQ();
		iq.setGroupid("g1");
		iq.setAuthor("100060");
		// The angle brackets show that content is escaped in the XML and unescaped on parsing.
		iq.setContent("8:00 <north gate>");
		iq.setPriority("urgent");
		iq.setVoice("v1");
		iq.setDuration("12");
		// sendtime travels as a milliseconds string and reads back as a Date, so
		// getPubtime().getTime() gives 1400000000000.
		iq.setSendtime("1400000000000");

		XMPPNotice notice = MessageParser.NoticeParse(iq.toXML());
		// Fields are renamed on parsing: groupid becomes groupname, voice becomes voicekey, and
		// the duration string "12" becomes the int 12.
		assertEquals("g1", notice.getGroupname());
		assertEquals("100060", notice.getAuthor());
		assertEquals("8:00 <north gate>", notice.getContent());
		assertEquals("urgent", notice.getPriority());
		assertEquals("v1", notice.getVoicekey());
		assertEquals(12, notice.getDuration());
		assertEquals(1400000000000L, notice.getPubtime().getTime());
		// A plain message carries no notice, so NoticeParse returns null instead of an empty
		// notice.
		assertNull(MessageParser.NoticeParse(new Message("100060@im.example").toXML()));
	}

	@Test
	public void storedImageReadsBackItsKeyAndThumbnail() {
		Message stored = new Message("100006@im.example");
		ImagePacket image = new ImagePacket();
		// The thumbnail travels Base64-encoded, and getData on the parsed message returns the
		// decoded bytes {1, 2, 3}.
		image.setData(StringUtils.encodeBase64(new byte[] { 1, 2, 3 }));
		image.setKey("/sdcard/velremex/image/1.jpg");
		stored.addExtension(image);

		XMPPMultiMessage multi = MessageParser.parseMultiMessage(stored.toXML());
		assertEquals("/sdcard/velremex/image/1.jpg", multi.getKey());
		assertArrayEquals(new byte[] { 1, 2, 3 }, multi.getData());
		Message text = new Message("100006@im.example");
		text.setBody("hi");
		// Without an image extension, parseMultiMessage still keeps the plain body.
		assertEquals("hi", MessageParser.parseMultiMessage(text.toXML()).getBody());
	}

	@Test
	public void attachmentMakesTheBodyTheMessageType() {
		Message voice = new Message("100006@im.example");
		MultipartPacket packet = new MultipartPacket();
		packet.setParam("key", "k1");
		// length is set as the long 5L but reads back from the parsed extension as the string "5".
		packet.setParam("length", 5L);
		voice.setBody(VelremexMessageType.voice.toString());
		voice.addExtension(packet);

		Message read = MessageParser.parse(voice.toXML());
		// Body "voice" together with a multipart extension yields the voice type.
		assertEquals(VelremexMessageType.voice, MessageOper.getMsgType(read));
		assertEquals("5", MessageOper.getMultipartPacket(read).get("length"));
		Message text = new Message("100006@im.example");
		text.setBody(VelremexMessageType.voice.toString());
		// The same body without the extension yields text, so the extension decides the type, not
		// the body alone.
		assertEquals(VelremexMessageType.text, MessageOper.getMsgType(MessageParser.parse(text.toXML())));
	}

	@Test
	public void unacknowledgedVoiceIsPackedAsOfflineRecord() throws Exception {
		Message voice = new Message("r1@im.example");
		MultipartPacket packet = new MultipartPacket();
		packet.setParam("key", "k1");
		packet.setParam("length", 5L);
		voice.setBody(VelremexMessageType.voice.toString());
		voice.addExtension(packet);
		// sendtime is stored as a Long property. The packed record shows it as 1000.
		voice.setProperty("sendtime", 1000L);

		OfflineMessageIQ iq = OfflineMessageIQ.parse(Collections.singletonList(voice));
		// Decoded as UTF-8, the record after its leading text holds: recipient local part r1,
		// sendtime 1000, body voice, type voice, key k1 and length 5. The fields are separated by
		// tabs and the record ends with a NUL character.
		assertEquals("NULL_PLACEHOLDERr1\t1000\tvoice\tvoice\tk1\t5\0",
				new String(StringUtils.decodeBase64(iq.getContent()), "UTF-8"));
	}
}
