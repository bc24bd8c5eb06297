/*
 * Stores XMPPMessage and DynamicBean rows in the database returned by openCurrentDb. Answers
 * queries for chat pages, session summaries, unread counts and cached dynamics. Every method first
 * obtains that database and does nothing, or returns null or 0, when none is open. Messages are
 * identified by client guid, by server sid, or by postId for dynamic pushes. Read state lives in
 * readStatus, with sdoneStatus and markStatus as companion columns. querySessions groups chat rows
 * by accepter and calls loadGroupMessageInfo for each session to fill its unread count and
 * preview, then resolves names and icons through ChatUtils.
 */
package com.velremex.android.im;

import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.ForumContentType;
import com.velremex.bean.Friendly;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.parser.ForumParser;
import com.velremex.db.AbstractDao;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.List;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * 消息相关数据访问层
 * 
 */
public final class MessageDao extends AbstractDao<XMPPMessage> {
	private static MessageDao _instance;

	/**
	 * The first call runs the constructor, which opens the current database and creates tables, so
	 * it does database work on the calling thread.
	 */
	public static MessageDao defaultDao() {
		if (_instance == null)
			_instance = new MessageDao();
		return _instance;
	}

	/**
	 * Shared page size for local chat paging and for the rows parameter of MessageApi's dynamic
	 * request.
	 */
	public static final int PAGESIZE = 10;

	/**
	 * Tables are created only if a database is open at construction; onOpen below creates the
	 * DynamicBean table again whenever a database is opened later.
	 */
	private MessageDao() {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.createTable(XMPPMessage.class);
			db.createTable(DynamicBean.class);
		}
	}

	@Override
	protected void onOpen(IAccessDatabase db) {
		super.onOpen(db);
		db.createTable(DynamicBean.class);
	}

	/**
	 * 保存聊天消息
	 * 
	 * @param msg
	 */
	public void saveChatMessage(XMPPMessage msg) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.saveObject(msg);
			// The row is read back by guid and its database id copied into msg; if no row is
			// found, msg keeps its previous id.
			XMPPMessage m = db.queryObject(
					"select * from XMPPMessage where guid = ?",
					SQLiteParamUtils.toParamemter(msg.getGuid()),
					XMPPMessage.class);
			if (m != null)
				msg.setId(m.getId());
		}
	}

	/**
	 * 清理指定类型的消息 <br />
	 * 如果type = null ,则清理所有消息数据
	 * 
	 * @param type
	 */
	public void clearMessage(XMPPType type) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			// A null type deletes every message of every type.
			if (type == null)
				db.execute("delete from XMPPMessage", null);
			else
				db.execute("delete from XMPPMessage where type = ?",
						SQLiteParamUtils.toParamemter(type.getType()));
		}
	}

	/**
	 * 查询所有类型为type的消息，不分页
	 * 
	 * @param type
	 * @return
	 */
	public List<XMPPMessage> queryMessages(XMPPType type) {
		// Returns null, not an empty list, for a null type or when no database is open.
		List<XMPPMessage> messages = null;
		if (type != null) {
			final IAccessDatabase db = openCurrentDb();
			if (db != null) {
				final String sql = "select * from XMPPMessage where type = ? order by sendTime DESC";
				messages = db.queryObjects(sql,
						SQLiteParamUtils.toParamemter(type.getType()),
						XMPPMessage.class);
			}
		}
		return messages;
	}

	// 查询来自某个用户（accepter）的聊天消息列表
	public List<XMPPMessage> queryChatMessageList(int accepter, XMPPType type,
			int pageIndex) {
		final IAccessDatabase db = openCurrentDb();
		if (db != null && type != null) {
			String[] param = SQLiteParamUtils.toParamemter(type.getType(),
					accepter);
			String sql = "select count(*) from XMPPMessage where type = ? and accepter = ?";
			final String[] array = count(sql, param);
			// A failed count leaves count at 0, giving 0 pages and a null result.
			int count = 0;
			if (array != null)
				count = NumberUtils.toInt(array[0]);
			int pagecount = 0;
			// Ceiling division: 25 rows gives 25 % 10 = 5 > 0, so 2 + 1 = 3 pages; 20 rows gives
			// exactly 2.
			if (count % PAGESIZE > 0) {
				pagecount = count / PAGESIZE + 1;
			} else {
				pagecount = count / PAGESIZE;
			}

			// pageIndex is zero-based here. With 3 pages, pageIndex 2 passes (3 > 3 is false) and
			// reads offset 20, limit 10, which is rows 21 to 25. pageIndex 3 returns null.
			if (pageIndex + 1 > pagecount)
				return null;
			else {
				int p = pageIndex * PAGESIZE;
				int s = PAGESIZE;
				// Ordered by id descending, so page 0 holds the most recently inserted messages.
				sql = "select * from XMPPMessage where type = ? and accepter = ? ORDER BY id DESC limit ?,?";
				param = SQLiteParamUtils.toParamemter(type.getType(), accepter,
						p, s);
				return db.queryObjects(sql, param, XMPPMessage.class);
			}
		}
		return null;
	}

	// 更新消息的发送状态
	public void udpateChatMessageStatus(final String guid, XMPPSendStatus status) {
		// A null status leaves the row unchanged.
		if (status != null) {
			final IAccessDatabase db = openCurrentDb();
			if (db != null) {
				String[] param = SQLiteParamUtils.toParamemter(
						status.getStatus(), guid);
				String sql = "update XMPPMessage set sendStatus = ? where guid = ?";
				db.execute(sql, param);
			}
		}
	}

	// 把guid对应的消息置为已读
	public void updateMessageReadStatus(String guid, String doStatus) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			// Marks the row read and writes the caller's doStatus into sdoneStatus in the same
			// update.
			String[] param = SQLiteParamUtils.toParamemter(
					XMPPReadStatus.READED.getStatus(), doStatus, guid);
			db.execute(
					"update XMPPMessage set readStatus = ? , sdoneStatus = ? where guid = ?",
					param);
		}
	}

	/**
	 * 根据服务器消息id（sid）更新为已读状态
	 * 
	 * @param sid
	 */
	public void updateMessageReadStatus(int sid) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			// Unlike the guid variant, this writes a fixed sdoneStatus of 3 and matches on sid.
			String[] param = SQLiteParamUtils
					.toParamemter(XMPPReadStatus.READED.getStatus(),
							3, sid);
			db.execute(
					"update XMPPMessage set readStatus = ? , sdoneStatus = ? where sid = ?",
					param);
		}
	}

	/**
	 * unread is the sum of unread counts across all returned sessions; datas holds one entry per
	 * session.
	 */
	public static class GroupMessageData {
		public int unread;
		public List<GroupMessage> datas;
	}

	/**
	 * 查询聊天信息显示为会话
	 * 
	 * @return
	 */
	public GroupMessageData querySessions() {
		final IAccessDatabase db = openCurrentDb();
		if (db == null)
			return null;

		final GroupMessageData data = new GroupMessageData();

		StringBuilder sql = new StringBuilder();
		// Only types 1 and 2 are selected. Each accepter yields one row, and sessions are ordered
		// by lastTime descending. loadGroupMessageInfo later overwrites the date and preview from
		// the newest row by id.
		sql.append("select mm.accepter as author, mm.sendTime as lastTime, mm.content as content, mm.type as type from ");
		sql.append("(");
		sql.append("select * from XMPPMessage as m where type in (1,2) ORDER BY m.sendTime ASC ");
		sql.append(") as mm ");
		sql.append("GROUP BY mm.accepter ORDER BY lastTime DESC");

		final List<GroupMessage> list = db.queryObjects(sql.toString(), null,
				GroupMessage.class);
		// A null or empty result returns null rather than an empty GroupMessageData.
		if (list != null && !list.isEmpty()) {
			data.datas = list;
			for (GroupMessage item : list) {
				// Rows of any other type stay in datas with no subject, icon or preview, and add
				// nothing to unread.
				final XMPPType type = XMPPType.parserType(item.getType());
				if (type == XMPPType.PERSONAL_CHAT) {// 如果是1v1的聊天信息，加载头像信息
					// 加载最后一条消息的信息
					loadGroupMessageInfo(item);

					Friendly f = ChatUtils.queryFriendlyByDb(item.getAuthor(), false);
					if (f != null) {
						// The subject falls back to the numeric author id when there is no friend
						// record or the nickname is null.
						item.setSubject(f.getNickname() != null ? f.getNickname() : String.valueOf(item.getAuthor()));
						item.setIcon(f.getIcon());
						item.setSex(f.getSex());
					} else {
						item.setSubject(String.valueOf(item.getAuthor()));
					}
					data.unread += item.getUnread();
				} else if (type == XMPPType.GROUP_CHAT) {// 如果是群组聊天消息，加载群组头像信息
					// 加载最后一条消息的信息
					loadGroupMessageInfo(item);

					// Groups are looked up by the author id in string form.
					VelremexGroup group = ChatUtils.queryVelremexGroupByDb(String.valueOf(item.getAuthor()), false);
					if (group != null) {
						item.setSubject(group.getNickname() != null ? group.getNickname() : String.valueOf(item.getAuthor()));
						item.setIcon(group.getIcon());
					} else {
						item.setSubject(String.valueOf(item.getAuthor()));
					}
					data.unread += item.getUnread();
				}
			}
		} else {
			return null;
		}

		return data;
	}

	/**
	 * 加载会话的未读数和最后一条消息
	 * 
	 * @param group
	 */
	public void loadGroupMessageInfo(GroupMessage group) {
		final IAccessDatabase db = openCurrentDb();
		if (db != null) {
			XMPPType type = XMPPType.parserType(group.getType());

			// For chat types, unread is counted per accepter. For other types it is counted across
			// the whole type regardless of accepter.
			String[] param = null;
			if (type == XMPPType.PERSONAL_CHAT
					|| type == XMPPType.GROUP_CHAT) {
				param = SQLiteParamUtils.toParamemter(type.getType(),
						XMPPReadStatus.UNREAD.getStatus(), group.getAuthor());
				String[] array = count(
						"select count(*) from XMPPMessage where type = ? and readStatus = ? and accepter = ?",
						param);
				if (array != null)
					group.setUnread(NumberUtils.toInt(array[0]));
			} else {
				param = SQLiteParamUtils.toParamemter(type.getType(),
						XMPPReadStatus.UNREAD.getStatus());
				String[] array = count(
						"select count(*) from XMPPMessage where type = ? and readStatus = ?",
						param);
				if (array != null)
					group.setUnread(NumberUtils.toInt(array[0]));
			}

			String sql = null;
			if (type == XMPPType.PERSONAL_CHAT
					|| type == XMPPType.GROUP_CHAT) {
				sql = "select * from XMPPMessage where type = ? and accepter = ? order by id DESC limit 0,1";
				param = SQLiteParamUtils.toParamemter(type.getType(),
						group.getAuthor());
			} else {
				sql = "select * from XMPPMessage where type = ? order by id DESC limit 0,1";
				param = SQLiteParamUtils.toParamemter(type.getType());
			}

			// The last message is chosen by highest id, not by sendTime.
			XMPPMessage last = db.queryObject(sql, param, XMPPMessage.class);
			if (last != null) {
				XMPPMimeType mime = XMPPMimeType.parserType(last.getMimeType());
				group.setLastDate(last.getSendTime());
				group.setMimeType(mime.getType());

				// For dynamic pushes the preview comes from the first content block of the parsed
				// reply. An image block gets a fixed label, empty text gets a default line, and an
				// unparsable reply or one with no blocks also gets the default line.
				if (type.getType() == XMPPType.DYNAMIC.getType()) {// 如果是动态信息的推送
					ForumBean bean = ForumParser.parserForumBean(last
							.getReply());
					if (bean != null && (bean.getContents().size() > 0)) {
						final ForumContentBean fc = bean.getContents().get(0);
						String content = fc.getContent();

						if (fc.getContentType() == ForumContentType.IMAGE) {
							group.setContent("动态图片");
						} else {
							if (StringUtils.isEmpty(content))
								content = "你有了新的动态";
							group.setContent(content);
						}
					} else {
						group.setContent("你有了新的动态");
					}
				} else {
					// Text shows the raw content, while image and voice get fixed labels. Any
					// other mime type also falls back to the raw content.
					if (mime == XMPPMimeType.TEXT)
						group.setContent(last.getContent());
					else {
						if (mime == XMPPMimeType.IMAGE) {
							group.setContent("图片");
						} else if (mime == XMPPMimeType.VOICE) {
							group.setContent("语音");
						} else
							group.setContent(last.getContent());
					}
				}
			}

		}
	}

	/**
	 * 把friendlyid 发来的所有消息置成已读状态
	 * 
	 * @param friendlyid
	 */
	public void markMessageReaded(int friendlyid) {
		// Matches every message with this accepter, whatever its type.
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			String[] param = SQLiteParamUtils.toParamemter(
					XMPPReadStatus.READED.getStatus(), friendlyid);
			db.execute(
					"update XMPPMessage set readStatus = ? where accepter = ?",
					param);
		}
	}

	/**
	 * 将type类型的消息置成已读状态
	 * 
	 * @param type
	 *            不能为空
	 */
	public void markMessageReaded(XMPPType type) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && type != null) {
			String[] param = SQLiteParamUtils.toParamemter(
					XMPPReadStatus.READED.getStatus(), type.getType());
			db.execute("update XMPPMessage set readStatus = ? where type = ?",
					param);
		}
	}

	/**
	 * 将guid对应的消息置成已读
	 * 
	 * @param guid
	 *            不能为空
	 */
	public void markMessageReaded(String guid) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && guid != null) {
			String[] param = SQLiteParamUtils.toParamemter(
					XMPPReadStatus.READED.getStatus(), guid);
			db.execute("update XMPPMessage set readStatus = ? where guid = ?",
					param);
		}
	}

	/**
	 * 将语音对应的未读状态修改成语音已读
	 * 
	 * @param guid
	 */
	public void markVoiceMessageReaded(String guid) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && guid != null) {
			// Sets only markStatus to 1; readStatus is left as it was.
			String[] param = SQLiteParamUtils.toParamemter(1, guid);
			db.execute(
					"update XMPPMessage set markStatus = ? where guid = ?",
					param);
		}
	}
	/**
	 * 根据消息的msgid，把对应的消息置成已读状态
	 * 
	 * @param msgid
	 */
	public void markMessageReadedByMsgid(int msgid, String status) {
		IAccessDatabase db = openCurrentDb();
		// msgid is matched against the sid column. Negative values are ignored, but 0 is allowed.
		if (db != null && msgid >= 0) {

			String[] param = SQLiteParamUtils.toParamemter(
					XMPPReadStatus.READED.getStatus(), status, msgid);
			db.execute(
					"update XMPPMessage set readStatus = ? , sdoneStatus = ? where sid = ?",
					param);
		}
	}

	/**
	 * 把postId对应的动态新消息变为已读
	 * 
	 * @param postId
	 */
	public void markDynamicMessage(int postId) {
		IAccessDatabase db = openCurrentDb();
		// Affects only DYNAMIC rows, and only when postId is positive.
		if (db != null && postId > 0) {
			String[] param = SQLiteParamUtils.toParamemter(
					XMPPReadStatus.READED.getStatus(),
					XMPPType.DYNAMIC.getType(), postId);
			db.execute(
					"update XMPPMessage set readStatus = ? where type = ? and postId = ?",
					param);
		}
	}

	// 根据会话ID移除
	public void removeSession(int sessionid) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			// Deletes every message type stored under this accepter.
			db.execute("delete from XMPPMessage where accepter = ?",
					SQLiteParamUtils.toParamemter(sessionid));
		}
	}

	public void removeXMPPList(XMPPType type) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && type != null) {
			String[] param = SQLiteParamUtils.toParamemter(type.getType());
			db.execute("delete from XMPPMessage where type = ?", param);
		}
	}

	/**
	 * 保存上线接收到的离线消息 <br />
	 * 需要考虑重复数据
	 * 
	 * @param msg
	 */
	public void saveOfflineMessage(XMPPMessage msg) {
		IAccessDatabase db = openCurrentDb();
		if (db != null && msg != null) {
			// stype 1100, 1101 and 1102 are deduplicated by postId, and all others by sid. When a
			// match exists, the old rows are deleted and their guid is reused, so anything keyed
			// by guid still finds the message. The new message is saved in every case.
			String stype = msg.getStype();
			XMPPMessage old = null;
			// 根据stype选择去重方式
			if (stype.equals("1100") || stype.equals("1101")
					|| stype.equals("1102")) {// 使用postId去重
				old = db.queryObject(
						"select * from XMPPMessage where postId = ?",
						SQLiteParamUtils.toParamemter(msg.getPostId()),
						XMPPMessage.class);
				if (old != null) {
					// Deletes every row with this postId, not only the one read above.
					db.execute("delete from XMPPMessage where postId = ?",
							SQLiteParamUtils.toParamemter(msg.getPostId()));
					msg.setGuid(old.getGuid());// 使用老的guid
				}
			} else {// 使用sid去重
				old = db.queryObject("select * from XMPPMessage where sid = ?",
						SQLiteParamUtils.toParamemter(msg.getSid()),
						XMPPMessage.class);
				if (old != null) {
					db.execute("delete from XMPPMessage where sid = ?",
							SQLiteParamUtils.toParamemter(msg.getSid()));
					msg.setGuid(old.getGuid());// 使用老的guid
				}
			}
			db.saveObject(msg);
		}
	}

	/**
	 * 获取所有未读消息数
	 * 
	 * @return 返回所有未读消息数
	 */
	public int queryUnReadCount() {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			// Counts unread messages across all types and accepters.
			String[] param = SQLiteParamUtils.toParamemter(XMPPReadStatus.UNREAD
					.getStatus());
			String[] array = count(
					"select count(*) from XMPPMessage where readStatus = ?",
					param);
			if (array != null)
				return NumberUtils.toInt(array[0]);
		}
		return 0;
	}

	/**
	 * Called by MessageApi before the first page of dynamics is saved, so the cache restarts from
	 * page 1.
	 */
	public void clearDynamic() {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.deleteAll(DynamicBean.class);
		}
	}

	// 保存动态数据
	public void saveDynamic(List<DynamicBean> list) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.saveObjectList(list);
		}
	}

	public void saveDynamic(DynamicBean bean) {
		IAccessDatabase db = openCurrentDb();
		if (db != null) {
			db.saveObject(bean);
		}
	}

	/**
	 * Always reports page 1 of 1 and holds every cached row, newest first by timecode. Each row is
	 * rebuilt from its stored jsonstr. On an exception the stack trace is printed and info is
	 * returned with whatever rows were added before the failure.
	 */
	public PageInfo<DynamicBean> queryDynamic() {
		IAccessDatabase db = openCurrentDb();
		if (db == null)
			return null;
		final PageInfo<DynamicBean> info = new PageInfo<DynamicBean>();
		info.setPageIndex(1);
		info.setPageCount(1);
		try {
			List<DynamicBean> datas = db.queryObjects(
					"select * from DynamicBean order by timecode DESC",
					DynamicBean.class);
			if (datas != null) {
				for (DynamicBean item : datas) {
					DynamicBean b = MessageProcessor.parserDynamicBean(item.getJsonstr());
					info.addObject(b);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

}
