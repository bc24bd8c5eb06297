/*
 * Routes custom IQs through VelremexIQHandler in two ways. A NoticeIQ enters through
 * VelremexPacketListener and reaches a NoticeHandler, which stores it via the user's data
 * provider. A GroupSearchIQ result is handed to the handler from a second thread while
 * GroupSearchManager.search waits for it. That thread starts answering only once the search
 * request appears in SentPackets.sent. This ordering is what lets the waiting search return the
 * answer.
 */
package com.velremex.android.api.xmpp.custom.packethandler;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velremex.android.api.xmpp.RecordingDataProvider;
import com.velremex.android.api.xmpp.chat.room.GroupSearchManager;
import com.velremex.android.api.xmpp.chat.room.GroupSearchManager.GroupSearchIQ;
import com.velremex.android.api.xmpp.chat.room.bean.GroupSearchResult;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.NoticeHandler;
import com.velremex.android.api.xmpp.custom.packetlistener.VelremexPacketListener;
import com.velremex.android.api.xmpp.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Incoming custom IQs reach the handler or the waiting request their kind belongs to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VelremexIQHandlerTest {

	@Test
	public void noticeIsStoredFromGroupAndAuthorThenPassedOn() {
		RecordingDataProvider provider = new RecordingDataProvider();
		User user = new User("100060", "pw");
		user.setDataProvider(provider);
		final List<String> ids = new ArrayList<String>();
		NoticeHandler notices = new NoticeHandler(user) {
			@Override
			public void notice(NoticeIQ noticeIQ, String messageid) {
				ids.add(messageid);
			}
		};
		NoticeIQ iq = new NoticeIQ();
		iq.setGroupid("g1");
		iq.setContent("8:00");
		iq.setFrom("100006@im.example/Smack");
		iq.setTo("100060@im.example/Smack");

		new VelremexPacketListener(new VelremexIQHandler(notices)).processPacket(iq);
		assertEquals("1000", provider.saved.get(0).getType());
		assertEquals("g1@conference.im.example/100006", provider.saved.get(0).getFromid());
		// The handler receives the message id the provider assigned on save, here "1" for the
		// first message.
		assertEquals(Arrays.asList("1"), ids);
	}

	@Test
	public void groupSearchAnswerReachesTheWaitingSearch() throws Exception {
		final RecordingDataProvider.SentPackets connection = new RecordingDataProvider.SentPackets();
		// The answer thread below passes its result to this same handler instance, which the
		// search is waiting on.
		final VelremexIQHandler handler = new VelremexIQHandler();
		new Thread() {
			@Override
			public void run() {
				// Spins until search has sent its request, so the answer is only delivered after
				// the request is out.
				while (connection.sent.isEmpty()) {
					Thread.yield();
				}
				GroupSearchIQ answer = new GroupSearchIQ();
				answer.setType(IQ.Type.RESULT);
				// The result lists are parallel; index 0 of each list describes the same group.
				answer.setName(new ArrayList<String>(Arrays.asList("g1")));
				answer.setNaturalName(new ArrayList<String>(Arrays.asList("Hiking")));
				answer.setSubject(new ArrayList<String>(Arrays.asList("weekend")));
				answer.setIcon(new ArrayList<String>(Arrays.asList("i1")));
				answer.setBoys(new ArrayList<String>(Arrays.asList("1/3")));
				answer.setGirls(new ArrayList<String>(Arrays.asList("2/3")));
				handler.handle(answer);
			}
		}.start();

		List<GroupSearchResult> found = GroupSearchManager.search(connection, "hik");
		// The outgoing request carries the keyword passed to search.
		assertEquals("hik", ((GroupSearchIQ) connection.sent.get(0)).getKeyword());
		assertEquals(1, found.size());
		// The single result takes name and naturalName from index 0 of the parallel lists.
		assertEquals("g1", found.get(0).name);
		assertEquals("Hiking", found.get(0).naturalName);
	}
}
