package com.velremex.android.api.v2.im.local;

import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.MessagePageList;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageParser;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * Messages in the Message table, scoped to the logged-in account through the owner column. Types:
 * "00xx" system, "1000" journey notice, "20xx" chat with a friend, "21xx" group chat; the fourth
 * digit is the content (0 text, 1 image, ...). State "0" is unread, "1" read.
 */
public final class IMMessageDao extends AbstractDao {

	/** Messages in one page of a chat. */
	static final int PAGESIZE = 10;

	/**
	 * Conversations of one kind: sender, title, icon and unread count, latest conversation first.
	 * Filled with the title column, the group type, and the table joined for the title.
	 */
	private static final String SESSIONS = "select a.fromid as owner, %s as title, b.icon, a.unreadCount, '%s' as groupType from"
			+ " (select fromid, count(case when state = '0' then 1 end) as unreadCount, max(id) as lastid from Message"
			+ " where owner = ? and type like ? group by fromid) a left join %s order by a.lastid desc";

	private static IMMessageDao _instance;

	private IMMessageDao() {
	}

	public static IMMessageDao defaultMessageDao() {
		if (_instance == null) {
			_instance = new IMMessageDao();
		}
		return _instance;
	}

	public boolean update(XMPPMessage message) {
		return mDatabase.update(message);
	}

	public boolean deleteMessageById(Long id) {
		return mDatabase.delete("delete from Message where id = ?", new Object[] { id });
	}

	/**
	 * Deletes the chat with a friend; system messages from that friend stay.
	 */
	public void deleteMessageByPerson(String username) {
		mDatabase.delete("delete from Message where owner = ? and fromid = ? and type like '20%'",
				new Object[] { IMAuthorizationData.getUsername(), JIDUtils.getName(username) });
	}

	/**
	 * Deletes everything received from a group (or a user): chat, notices and system messages.
	 */
	public void deleteMessageByGroup(String groupname) {
		mDatabase.delete("delete from Message where owner = ? and fromid = ?",
				new Object[] { IMAuthorizationData.getUsername(), JIDUtils.getName(groupname) });
	}

	/**
	 * Marks a chat (friend or group) read; journey notices keep their state.
	 */
	public void upateChatToRead(String id) {
		mDatabase.update("update Message set state = '1' where owner = ? and fromid = ? and type <> '1000'",
				new Object[] { IMAuthorizationData.getUsername(), JIDUtils.getName(id) });
	}

	public void updateNoticeToRead(String groupId) {
		mDatabase.update("update Message set state = '1' where owner = ? and fromid = ? and type = '1000'",
				new Object[] { IMAuthorizationData.getUsername(), JIDUtils.getName(groupId) });
	}

	/**
	 * The stored row as it is (body still the packet XML); null when the account has no such row.
	 */
	public XMPPMessage getMessage(Long id) {
		List<XMPPMessage> list = mDatabase.select("select * from Message where id = ? and owner = ?",
				new String[] { String.valueOf(id), IMAuthorizationData.getUsername() }, XMPPMessage.class);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * System messages, newest first, each body replaced by the text it carries.
	 */
	public List<XMPPMessage> getMessageListWithSystem(int page, int count) {
		List<XMPPMessage> list = mDatabase.select("select * from Message where owner = ? and type like '00%' order by id desc limit ?,?",
				new String[] { IMAuthorizationData.getUsername(), String.valueOf(page * count), String.valueOf(count) },
				XMPPMessage.class);
		for (XMPPMessage message : list) {
			Message packet = MessageParser.parse(message.getBody());
			if (packet != null) {
				message.setBody(packet.getBody());
			}
		}
		return list;
	}

	/**
	 * A group's journey notices, newest first; each notice keeps the id of its stored row.
	 */
	public List<XMPPNotice> getNoticeList(String groupname, int page, int count) {
		List<XMPPMessage> list = mDatabase.select("select * from Message where owner = ? and fromid = ? and type = '1000' order by id desc limit ?,?",
				new String[] { IMAuthorizationData.getUsername(), JIDUtils.getName(groupname), String.valueOf(page * count),
						String.valueOf(count) }, XMPPMessage.class);
		List<XMPPNotice> notices = new ArrayList<XMPPNotice>();
		for (XMPPMessage message : list) {
			XMPPNotice notice = MessageParser.NoticeParse(message.getBody());
			if (notice != null) {
				notice.setId(message.getId());
				notices.add(notice);
			}
		}
		return notices;
	}

	/**
	 * Chats with friends (group type "0") followed by group chats ("1").
	 */
	public List<XMPPGroupMessage> getSessionList() {
		List<XMPPGroupMessage> list = querySessions(String.format(SESSIONS, "b.nickname", "0", "UserInfo b on b.username = a.fromid"), "20%", false);
		list.addAll(querySessions(String.format(SESSIONS, "b.naturalname", "1", "GroupInfo b on b.name = a.fromid and b.owner = ?"), "21%", true));
		return list;
	}

	/**
	 * One row per group that sent journey notices, titled with the group's name.
	 */
	public List<XMPPGroupMessage> getMessageListWithJourney() {
		return querySessions(String.format(SESSIONS, "ifnull(b.naturalname, a.fromid)", "1", "GroupInfo b on b.name = a.fromid and b.owner = ?"), "1000", true);
	}

	public MessagePageList getMsgsWithPtcpt(String username, int page) {
		return getMsgsWithPtcpt(username, page * PAGESIZE, PAGESIZE);
	}

	/**
	 * count messages of the chat with a friend, skipping the newest offset ones.
	 */
	public MessagePageList getMsgsWithPtcpt(String username, int offset, int count) {
		return queryPage(username, "20%", offset, count);
	}

	public MessagePageList getMsgsWithGroup(String groupname, int page) {
		return getMsgsWithGroup(groupname, page * PAGESIZE, PAGESIZE);
	}

	public MessagePageList getMsgsWithGroup(String groupname, int offset, int count) {
		return queryPage(groupname, "21%", offset, count);
	}

	/**
	 * Pages count from the newest message; the rows come oldest first with their content parsed.
	 */
	private MessagePageList queryPage(String from, String type, int offset, int count) {
		String owner = IMAuthorizationData.getUsername();
		String fromid = JIDUtils.getName(from);
		int total = DatabaseServiceFactory.defaultConnect().selectCount(
				"select count(*) from Message where owner = ? and fromid = ? and type like ?", new String[] { owner, fromid, type });
		List<XMPPMessage> list = mDatabase.select("select * from (select * from Message where owner = ? and fromid = ? and type like ?"
				+ " order by id desc limit ?,?) t order by id", new String[] { owner, fromid, type, String.valueOf(offset),
				String.valueOf(count) }, XMPPMessage.class);
		for (XMPPMessage message : list) {
			message.setMultiMessage(MessageParser.parseMultiMessage(message.getBody()));
		}
		MessagePageList page = new MessagePageList();
		page.setCurrentPage(offset / count);
		page.setTotalPage((total + count - 1) / count);
		page.setDatas(list);
		return page;
	}

	/**
	 * Each conversation gets its last message, with a body fit for a preview line.
	 */
	private List<XMPPGroupMessage> querySessions(String sql, String type, boolean ownerJoined) {
		String owner = IMAuthorizationData.getUsername();
		String[] args = ownerJoined ? new String[] { owner, type, owner } : new String[] { owner, type };
		List<XMPPGroupMessage> sessions = mDatabase.select(sql, args, XMPPGroupMessage.class);
		for (XMPPGroupMessage session : sessions) {
			List<XMPPMessage> last = mDatabase.select("select * from Message where owner = ? and fromid = ? and type like ? order by id desc limit 1",
					new String[] { owner, session.getOwner(), type }, XMPPMessage.class);
			if (!last.isEmpty()) {
				session.setLastMessage(preview(last.get(0)));
			}
		}
		return sessions;
	}

	private static XMPPMessage preview(XMPPMessage message) {
		String type = message.getType();
		if ("1000".equals(type)) {
			XMPPNotice notice = MessageParser.NoticeParse(message.getBody());
			if (notice != null) {
				message.setBody(notice.getContent());
			}
		} else if (type.length() > 3 && "145".indexOf(type.charAt(3)) >= 0) {
			// image kinds: image, image preview, broken image
			message.setBody("[图片]");
		} else {
			Message packet = MessageParser.parse(message.getBody());
			if (packet != null) {
				message.setBody(packet.getBody());
			}
		}
		return message;
	}
}
