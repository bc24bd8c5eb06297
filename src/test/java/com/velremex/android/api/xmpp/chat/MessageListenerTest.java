/*
 * Drives NormalMessageListner and RoomMessageHandler with hand-built Smack messages.
 * RecordingDataProvider records what they store, and SentPackets collects the receipts
 * MessageReceiptManager sends. The overridden hooks put what they receive into handled. Each test
 * can then check what was stored, what was sent back and what reached the app.
 */
package com.velremex.android.api.xmpp.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velremex.android.api.xmpp.RecordingDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.MessageOper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Received messages stored through the user's data provider and passed on to the app's hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListenerTest {

	private RecordingDataProvider provider;
	private RecordingDataProvider.SentPackets connection;
	/**
	 * Holds mixed entries, read by index and cast: stored XMPPMessage beans, or an image key
	 * followed by its decoded bytes.
	 */
	private final List<Object> handled = new ArrayList<Object>();

	@Before
	public void setUp() {
		provider = new RecordingDataProvider();
		connection = new RecordingDataProvider.SentPackets();
		// MessageReceiptManager is a shared singleton, so each test gives it a fresh SentPackets
		// to keep receipts from leaking between tests.
		MessageReceiptManager.getManager().setConnection(connection);
	}

	private static Message fromUser(String body, String sendtime) {
		Message msg = new Message("100060@im.example/Smack");
		msg.setFrom("100006@im.example/Smack");
		msg.setBody(body);
		// A null sendtime leaves the property off entirely, which the dropped-message test relies
		// on.
		if (sendtime != null) {
			msg.setProperty("sendtime", sendtime);
		}
		return msg;
	}

	private NormalMessageListner listener() {
		NormalMessageListner listener = new NormalMessageListner(provider, null) {
			@Override
			public void handle(XMPPMessage bean, Chat chat, Message msg) {
				handled.add(bean);
			}

			@Override
			public void handleImage(XMPPMessage bean, Chat chat, String key, byte[] data) {
				handled.add(key);
				handled.add(data);
			}
		};
		listener.setReceiptManager(MessageReceiptManager.getManager());
		return listener;
	}

	@Test
	public void textIsStoredAcknowledgedAndPassedOn() {
		Message msg = fromUser("hi", "1000");
		listener().processMessage(null, msg);

		// A one-to-one text is stored with type "2010", and the hook receives the very bean that
		// save returned.
		assertEquals("2010", provider.saved.get(0).getType());
		assertSame(provider.saved.get(0), handled.get(0));
		Message receipt = (Message) connection.sent.get(0);
		assertEquals("100006@im.example/Smack", receipt.getTo());
		// The receipt goes back to the sender's full JID and carries the original packet ID as the
		// key in its multipart extension.
		assertEquals(msg.getPacketID(), MessageOper.getMultipartPacket(receipt).get("key"));
	}

	@Test
	public void messageWithoutSendTimeIsDropped() {
		// Without sendtime, nothing is stored, no receipt is sent and no hook runs.
		listener().processMessage(null, fromUser("hi", null));
		assertTrue(provider.saved.isEmpty());
		assertTrue(connection.sent.isEmpty());
		assertTrue(handled.isEmpty());
	}

	@Test
	public void imageGivesItsKeyAndThumbnail() {
		Message msg = fromUser("image", "1000");
		MultipartPacket packet = new MultipartPacket();
		packet.setParam("key", "k1");
		packet.setParam("length", 0);
		// The thumbnail travels Base64-encoded, and handleImage receives its decoded bytes {7, 8}
		// after the key.
		packet.setParam("data", StringUtils.encodeBase64(new byte[] { 7, 8 }));
		msg.addExtension(packet);
		listener().processMessage(null, msg);

		// An image is stored with type "2011".
		assertEquals("2011", provider.saved.get(0).getType());
		assertEquals("k1", handled.get(0));
		assertArrayEquals(new byte[] { 7, 8 }, (byte[]) handled.get(1));
	}

	@Test
	public void groupTextIsStoredExceptOwnEcho() {
		// The user 100060 is the receiver, so a room message whose resource is 100060 is its own
		// echo.
		User user = new User("100060", "pw");
		user.setDataProvider(provider);
		RoomMessageHandler room = new RoomMessageHandler(user) {
			@Override
			public void receiveText(XMPPMessage message, Message msg) {
				handled.add(message);
			}
		};
		Message msg = new Message("100060@im.example/Smack", Message.Type.groupchat);
		msg.setFrom("g1@conference.im.example/100006");
		msg.setBody("hi all");
		msg.setProperty("sendtime", "1000");
		// From nick 100006 the message is stored as "2110" and passed to receiveText.
		room.handle(msg);
		msg.setFrom("g1@conference.im.example/100060");
		// The same message from the user's own nick 100060 is neither stored nor passed on.
		room.handle(msg);

		assertEquals(1, provider.saved.size());
		assertEquals("2110", provider.saved.get(0).getType());
		assertSame(provider.saved.get(0), handled.get(0));
	}
}
