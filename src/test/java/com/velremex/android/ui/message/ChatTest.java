/*
 * Drives the app's one-to-one chat screen under Robolectric, while the friend B is a plain Smack
 * XMPP connection to the test server. Each test brings B online, logs A in through Screens, makes
 * A and B friends with the inherited acceptFriend, and opens the chat from the friends tab. It
 * then plays the other side: it sends from B, or it hands back camera and gallery results. It
 * checks what B's packet collector receives or which toast the app shows.
 */
package com.velremex.android.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.friends.TwoUsers;
import com.velremex.android.ui.netstate.VelremexBackendService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** v2's one-to-one chat between the app's user A and a friend B on another client. */
public class ChatTest extends TwoUsers {

	@Test
	public void chatWithTextAndAnImageAndWhileAway() throws Exception {
		XMPPConnection b = online(B);
		Activity main = Screens.logIn(A, "secret");
		acceptFriend(main, b, "10000", "10001");
		Activity friends = tab(main, R.id.main_footer_friend);
		Activity chat = tap(friends, (ListView) friends.findViewById(R.id.friend_list_view), "10001");
		ListView messages = (ListView) chat.findViewById(R.id.activity_message_chat_person_listview);

		// Nothing typed, nothing sent.
		Screens.click(chat, R.id.chatblock_btnsent);
		assertEquals("未输入！", Screens.toast());

		// B writes; A's open chat shows it.
		b.getChatManager().createChat("10000@im.example", null).sendMessage("你好");
		// Only rowWith's check that such a row appears matters here; the row index it returns is
		// unused.
		rowWith(messages, "你好");

		// A answers while B is away; B gets it at its next login.
		Screens.leave(b);
		// B left before A types, so this message reaches the server while B has no session and
		// must be held until B's next login.
		Screens.type(chat, R.id.chatblock_edit, "明天见");
		Screens.click(chat, R.id.chatblock_btnsent);
		rowWith(messages, "明天见");
		b = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		b.connect();
		// The collector is made before login, so chat messages the server hands over as B's
		// session starts are already collected.
		PacketCollector received = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		b.login(B, "secret", "other");
		// nextResult blocks for up to 10000 ms and yields null if nothing arrives in that time.
		Message kept = (Message) received.nextResult(10000);
		assertEquals("明天见", kept.getBody());

		// A takes a photo and sends it.
		Screens.click(chat, R.id.chatblock_btnmenu);
		Screens.click(chat, R.id.chatblock_btnshoot);
		// peek reads the camera request without removing it, and the same Intent goes back through
		// receiveResult below so the chat can match the reply to its request.
		Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera: it writes a 40 by 30 JPEG to the file the app named in
		// EXTRA_OUTPUT, then reports RESULT_OK with no data Intent.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The collector opened at B's login is still in use, so the photo's message is simply the
		// next one it yields.
		Message image = (Message) received.nextResult(10000);
		assertNotNull(image);
		assertEquals("image", image.getBody());
		// The assertion asks only that the stanza's XML contains the text key somewhere.
		assertTrue(image.toXML().contains("key"));
		Screens.leave(b);
	}

	@Test
	public void myPositionIsSentAsTheDeviceAddress() throws Exception {
		// The address is set as a system property before anything starts, and the message B gets
		// must carry exactly this text as its body.
		System.setProperty("velremex.location.address", "杭州市西湖区龙井路");
		XMPPConnection b = online(B);
		Activity main = Screens.logIn(A, "secret");
		// Robolectric does not run started services on its own, so the service intent queued since
		// login is taken and that service is built and created here.
		Robolectric.buildService(VelremexBackendService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		acceptFriend(main, b, "10000", "10001");
		// The collector is in place before the position button is tapped, so the message it sends
		// can be caught.
		PacketCollector received = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		Activity friends = tab(main, R.id.main_footer_friend);
		Activity chat = tap(friends, (ListView) friends.findViewById(R.id.friend_list_view), "10001");
		Screens.click(chat, R.id.chatblock_btnmenu);
		Screens.click(chat, R.id.chatblock_btnposition);
		assertEquals("杭州市西湖区龙井路", ((Message) received.nextResult(10000)).getBody());
		Screens.leave(b);
	}

	@Test
	public void aPickedImageNoProviderServesIsReportedNotSent() throws Exception {
		XMPPConnection b = online(B);
		Activity main = Screens.logIn(A, "secret");
		acceptFriend(main, b, "10000", "10001");
		Activity friends = tab(main, R.id.main_footer_friend);
		Activity chat = tap(friends, (ListView) friends.findViewById(R.id.friend_list_view), "10001");
		// the gallery answers with an image whose provider is gone: the send fails, the chat stays
		Screens.click(chat, R.id.chatblock_btnmenu);
		Screens.click(chat, R.id.chatblock_btnphoto);
		Intent gallery = shadowOf(chat).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));
		assertEquals("图片发送失败", Screens.toast());
		assertFalse(chat.isFinishing());
		Screens.leave(b);
	}
}
