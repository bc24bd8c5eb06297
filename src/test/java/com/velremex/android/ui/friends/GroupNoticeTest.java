package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.IQ.UserOpenidIQ;
import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A permanent group's notice: a member, on his own client, publishes one, urgent and with a voice
 * clip he uploads; the app's user, the group's owner, gets it and reads it from its notification, and
 * a member offline then gets it at his next login.
 */
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class GroupNoticeTest extends TwoUsers {

	/** Sends an IQ and returns its answer. */
	private static IQ ask(XMPPConnection c, VelremexIQ iq) {
		PacketCollector answer = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		return (IQ) answer.nextResult(10000);
	}

	private static NoticeIQ notice(String groupid, String author, String voice) {
		NoticeIQ notice = new NoticeIQ();
		notice.setGroupid(groupid);
		notice.setAuthor(author);
		notice.setContent("周六改到八点出发");
		notice.setPriority("urgent");
		notice.setVoice(voice);
		notice.setDuration("1500");
		return notice;
	}

	/** A clip uploaded over HTTP with the user's web session, as the app uploads one. */
	private String upload(XMPPConnection c) throws Exception {
		String session = ((UserOpenidIQ) ask(c, new UserOpenidIQ())).getOpenid();
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort()
				+ "/business/file/nf?_id=" + session).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=clip");
		OutputStream out = http.getOutputStream();
		out.write(("--clip\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"clip.amr\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n#!AMR\n\r\n--clip--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.next()).getString("data");
	}

	/**
	 * Lets another user in, then waits a moment after the owner's app told of his application: it
	 * notifies at most once a second.
	 */
	private static void letIn(final NotificationManager nm, XMPPConnection other, String group) throws InterruptedException {
		final String name = StringUtils.parseName(other.getUser());
		letIn(other, group, null);
		Screens.runUntil(() -> shadowOf(nm).getNotification(NotificationUtils.ID_GROUP_APPLYING) != null && String.valueOf(
				shadowOf(nm).getNotification(NotificationUtils.ID_GROUP_APPLYING).extras.get(Notification.EXTRA_TEXT)).contains(name));
		Thread.sleep(1100);
	}

	@Test
	public void aMemberPublishesAnUrgentVoiceNoticeTheOwnerReads() throws Exception {
		Activity group = openNewGroup(tab(Screens.logIn(A, "secret"), R.id.main_footer_friend), "周末骑行");
		String name = ((VelremexGroup) group.getIntent().getSerializableExtra("_key_group_obj")).getName();
		XMPPConnection b = online(B);
		String bName = StringUtils.parseName(b.getUser());
		String clip = upload(b);
		// not a member yet: refused
		assertEquals(IQ.Type.ERROR, ask(b, notice(name, bName, clip)).getType());
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		letIn(nm, b, name);
		// another member, offline when it is published
		XMPPConnection c = online(C);
		letIn(nm, c, name);
		Screens.leave(c);
		assertEquals(IQ.Type.RESULT, ask(b, notice(name, bName, clip)).getType());

		Screens.runUntil(() -> shadowOf(nm).getNotification(NotificationUtils.ID_GROUP_NOTICE) != null);
		Notification n = shadowOf(nm).getNotification(NotificationUtils.ID_GROUP_NOTICE);
		assertEquals("行程公告：（周末骑行)", n.extras.getString(Notification.EXTRA_TITLE));
		Activity look = Screens.open(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("周六改到八点出发", text(look, R.id.friend_travel_group_publish_look_content));
		assertEquals("1'", text(look, R.id.friend_travel_group_publish_look_playvoice));
		Screens.click(look, R.id.friend_travel_group_publish_look_playvoice);
		assertEquals("00:01", ((TextView) Screens.dialog().findViewById(R.id.activity_dialog_player_duration)).getText().toString());

		// the offline member gets it at his next login
		c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		c.connect();
		PacketCollector kept = c.createPacketCollector(new PacketTypeFilter(NoticeIQ.class));
		c.login(C, "secret", "other");
		assertEquals("周末骑行", ((NoticeIQ) kept.nextResult(10000)).getNaturalname());
		Screens.leave(c);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
