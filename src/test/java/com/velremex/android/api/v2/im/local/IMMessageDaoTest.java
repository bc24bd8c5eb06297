/*
 * Saves incoming chat messages through XMPPMessageProvider into the Robolectric database and reads
 * them back with IMMessageDao's paging, group and unread queries. Before the provider exists,
 * setUp sets up the database factory and preferences and stores the account name. Each test then
 * saves through receive and checks what the DAO returns for one peer or group.
 */
package com.velremex.android.api.v2.im.local;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.MessagePageList;
import com.velremex.android.api.v2.im.XMPPMessageProvider;
import com.velremex.android.api.xmpp.XMPPMessage;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Messages the IM client stores in the app's SQLite database, read back by the chat screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMMessageDaoTest {

	private XMPPMessageProvider provider;

	@Before
	public void setUp() {
		// as ApplicationContext starts them; the logged-in account owns the messages
		Application app = RuntimeEnvironment.getApplication();
		DatabaseServiceFactory.initialize(app, 17);
		VelremexPreferences.initVelremexPreferences(app);
		// The group test asks getUnreadSameTypeMessage about this same owner, "imd_alice".
		VelremexPreferences.getPreferences().putString("im_account", "imd_alice");
		provider = new XMPPMessageProvider();
		// The provider writes to the default database, and IMMessageDao.defaultMessageDao reads
		// from it, so saved rows appear in the DAO's queries.
		provider.setDatabaseApi(DatabaseServiceFactory.defaultDatabase());
	}

	/**
	 * Builds a message to alice from the given full JID and stores it as received (isSend false).
	 * type is the code saved with the row: these tests use "2010" for a one-to-one chat and "2110"
	 * for a group.
	 */
	private XMPPMessage receive(String from, String body, String type) {
		Message msg = new Message("imd_alice@im.example/Smack", Message.Type.chat);
		msg.setFrom(from);
		msg.setBody(body);
		return provider.save(msg, type, false);
	}

	@Test
	public void chatPagesNewestFirstEachOldestFirst() {
		// Saves twelve messages in order, "hi 1" through "hi 12".
		for (int i = 1; i <= 12; i++) {
			receive("imd_bob@im.example/Smack", "hi " + i, "2010");
		}
		IMMessageDao dao = IMMessageDao.defaultMessageDao();

		// Twelve messages at ten per page give two pages. Page 0 holds the ten newest, oldest
		// first: "hi 3" at index 0 and "hi 12" at index 9. Page 1 holds the remaining two, so its
		// index 1 is "hi 2".
		MessagePageList first = dao.getMsgsWithPtcpt("imd_bob", 0);
		assertEquals(2, first.getTotalPage());
		assertEquals(10, first.getDatas().size());
		assertEquals("hi 3", first.getDatas().get(0).getMultiMessage().getBody());
		assertEquals("hi 12", first.getDatas().get(9).getMultiMessage().getBody());
		assertEquals("hi 2", dao.getMsgsWithPtcpt("imd_bob", 1).getDatas().get(1).getMultiMessage().getBody());
		// after new messages the screens read on from an offset
		assertEquals("hi 1", dao.getMsgsWithPtcpt("imd_bob", 11, 10).getDatas().get(0).getMultiMessage().getBody());
	}

	@Test
	public void receivedGroupMessageIsUnreadUntilTheChatIsRead() {
		// The sender is a conference JID. Its local part "imd_trip" becomes fromid, and its
		// resource "imd_bob" becomes subfromid.
		XMPPMessage stored = receive("imd_trip@conference.im.example/imd_bob", "see you", "2110");
		assertEquals("imd_trip", stored.getFromid());
		assertEquals("imd_bob", stored.getSubfromid());
		assertEquals(1, provider.getUnreadSameTypeMessage("imd_trip", "2110", "imd_alice"));

		MessagePageList page = IMMessageDao.defaultMessageDao().getMsgsWithGroup("imd_trip", 0);
		assertEquals("see you", page.getDatas().get(0).getMultiMessage().getBody());

		// The chat is marked read by the room's bare JID, while the unread count and page queries
		// use the local part "imd_trip".
		IMMessageDao.defaultMessageDao().upateChatToRead("imd_trip@conference.im.example");
		assertEquals(0, provider.getUnreadSameTypeMessage("imd_trip", "2110", "imd_alice"));
	}
}
