/*
 * Sends chat, group, image and journey-notice messages over XMPP and keeps a local Message table
 * of them, which it also reads back as session lists and pages and marks as read. Each send method
 * checks its arguments on the caller's thread, then runs the network work in a BaseSyncTask given
 * to SyncTaskExecutor and reports a result code through the handler. Text sends save a row only
 * after the send succeeds. Image sends first store a pending row, and a callback later finishes or
 * deletes it. Query and update methods filter on the login's username as owner and treat state "0"
 * as unread and "1" as read.
 */
package com.velremex.android.api.v2.im;

import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.BaseSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.xmpp.XMPPGroupMessage;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.api.xmpp.XMPPResultObject;
import com.velremex.android.api.xmpp.XMPPSendMessageCallback;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.lib.db.DatabaseApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class IMMessageApiImp extends BaseApi implements IMMessageApi {
	
	static final String TAG = "IMMessageApiImp";
	
	private final DatabaseApi databaseApi;
	private final ImManager imManager;
	/**
	 * Captured once in the constructor; its username becomes the owner of every row this class
	 * saves and the owner filter in the delete methods and some queries, while other queries
	 * re-read IMAuthorizationData at call time.
	 */
	private final LoginInfo logInfo;
	/**
	 * Cache of Chat objects keyed by bare JID; only sendMessage adds entries, and sendImageMessage
	 * reads it but stores nothing on a miss.
	 */
	private Map<String, Chat> chats = new HashMap<String, Chat>();
	
	public IMMessageApiImp(DatabaseApi databaseApi,ImManager imManager) {
		super(null);
		this.databaseApi = databaseApi;
		this.imManager = imManager;
		logInfo = IMAuthorizationData.getLoginInfo();
	}
	@Override
	public void sendMessage(final String text,final String userid,VelremexHandler handler){
		if(userid == null){
			handler.sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
			Log.e(TAG, "The user's id you add cannot be null");
			return ;
		}
		SyncTaskExecutor.executeSendMessageTask(new BaseSyncTask(handler) {
			@Override
			public void process() {
				User user = imManager.getUser();
				// Normalising to the bare JID keeps the cache key the same whichever form of the
				// id the caller passes.
				String uid = JIDUtils.genBareJID(userid);
				Chat chat = chats.get(uid);
				if(chat == null){
					chat = user.getChat(uid);
					chats.put(uid, chat);
				}
				try {
					Message msg = new Message();
					msg.setBody(text);
					msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
					boolean sendSuccess =user.sendMessage(chat,msg);
					if(!sendSuccess){
						sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
					}else{
						XMPPMessage message = new XMPPMessage();
						message.setOwner(logInfo.getUsername());
			            // fromid holds the peer's name, not the sender, so the row files under
			            // that conversation for the person queries and the mark-read methods.
			            message.setFromid(JIDUtils.getName(userid));
			            message.setSendtime(DateUtils.getCurrtentTimes());
			            message.setReceivedtime(new Date());
			            // Outgoing rows are saved with state "1" so they never add to the unread
			            // counts in getSessionList.
			            message.setState("1");
			            message.setSendstate("1");
			            // Type "2000" falls under the '20%' pattern used by getSessionList and
			            // getMessageListWithPerson.
			            message.setType("2000");
			            // The whole stanza XML is stored; the query methods later run it through
			            // MessageParser to recover the text.
			            message.setBody(msg.toXML());
			            databaseApi.save(message);
			            sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_SUCCEED,message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
				}
			}
		});
	}
	
	@Override
	public void sendMessageToGroup(final String text,final String groupid,VelremexHandler handler){
		if(groupid == null){
			Log.e(TAG, "The user's id you add cannot be null");
			handler.sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
			return ;
		}
		SyncTaskExecutor.executeSendMessageTask(new BaseSyncTask(handler) {
			@Override
			public void process() {
				try {
					Group group = imManager.getUser().getGroup(JIDUtils.genGroupId(groupid));
					if (group == null) {
						Log.e("IMMessageApiImp", "alex : sendMessageToGroup() error --> 不存在改群 : " + groupid);
						sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
					} else {
						Message msg = group.sendMessage(text);
						if (msg == null) {
							Log.e(TAG, "alex : sendMessageToGroup() error --> sendMessage()");
							sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
						} else {
							final String owner = logInfo.getUsername();
							XMPPMessage message = new XMPPMessage();
							message.setOwner(owner);
							message.setFromid(JIDUtils.getName(groupid));
							// For group rows fromid is the group name, and subfromid records the
							// local user as the real sender.
							message.setSubfromid(owner);
							message.setSendtime(DateUtils.getCurrtentTimes());
							message.setReceivedtime(new Date());
							message.setState("1");
							// Type "2100" falls under the '21%' pattern used by the group session
							// and page queries; unlike the one-to-one row, no sendstate is set
							// here.
							message.setType("2100");
							message.setBody(msg.toXML());
							databaseApi.save(message);
	 						sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_SUCCEED, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
				}				
			}
		});
		
	}
	
	@Override
	public void sendImageMessage(final File image,final String userid,VelremexHandler handler){
		if(image == null || userid == null){
			handler.sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
			return ;
		}
		SyncTaskExecutor.executeSendMessageTask(new BaseSyncTask(handler) {
			@Override
			public void process() {
				final String uid = JIDUtils.genBareJID(userid);
				Chat chat = chats.get(uid);
				if(chat == null){
					chat = imManager.getUser().getChat(uid);
				}
				try {
					XMPPResultObject xmppObj = imManager.getUser().sendImgMessage(chat, image, new XMPPSendMessageCallback(){
						@Override
						public void callback(XMPPMessage bean,int response) {
							bean.setSendFinish(true);
							bean.setState("1");
							// Only response STATUS_CODE_FAILED counts as failure here: the row is
							// deleted and IM_MSG_SEND_XMPP_IMG_FAILED sent. Any other value sets
							// sendstate "1" and sends IM_MSG_SEND_XMPP_IMG_SUCCEED.
							if(response==STATUS_CODE_FAILED){
								IMMessageDao.defaultMessageDao().deleteMessageById(bean.getId());
								sendMessage(IMDefine.IM_MSG_SEND_XMPP_IMG_FAILED, bean);
							}else{
								bean.setSendstate("1");
								IMMessageDao.defaultMessageDao().update(bean);
								sendMessage(IMDefine.IM_MSG_SEND_XMPP_IMG_SUCCEED, bean);
							}
						}
					});
					// The row is first stored with sendstate "-1" and sendFinish false, and
					// IM_MSG_SEND_XMPP_MESSAGE_SUCCEED lets it be shown at once. The callback later finishes or deletes
					// it.
					if(xmppObj!=null){
						XMPPMessage bean = xmppObj.getMessage();
						bean.setSendFinish(false);
						bean.setSendstate("-1");
						IMMessageDao.defaultMessageDao().update(bean);
						sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_SUCCEED,xmppObj.getMessage());
					}else{
						sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
				}
			}
		});		
	}
	
	@Override
	public void deleteMessage(Long msgid) {
		if(msgid == null){
			Log.e(TAG,"The user's id you add cannot be null");
		}
		String sql = "delete from Message where id = ? and owner = ?";
		databaseApi.delete(sql, new Object[]{msgid, logInfo.getUsername()});
	}
	@Override
	public void deleteMessageWithFrom(String fromid) {
		if(fromid == null){
			Log.e(TAG,"The from's id you add cannot be null");
			return ;
		}
		String sql = "delete from Message where fromid = ? and owner = ?";
		databaseApi.delete(sql, new Object[]{fromid, logInfo.getUsername()});
	}
	@Override
	public void deleteAllMessage() {
		String sql = "delete from Message where owner = ?";
		databaseApi.delete(sql, new Object[]{logInfo.getUsername()});
	}
	@Override
	public XMPPMessage getMessage(Long msgid) {
		String sql = "select * from Message where id = ? and owner = ?";
		String[] params = {msgid.toString(), logInfo.getUsername()};
		List<XMPPMessage> msg = databaseApi.select(sql, params, XMPPMessage.class);
		return (msg == null || msg.isEmpty()) ? null : msg.get(0);
	}
	
	@Override
	public List<XMPPGroupMessage> getSessionList() {
		StringBuilder sql = new StringBuilder();
		// Columns are aliased onto XMPPGroupMessage fields: fromid becomes owner, the nickname the
		// title, and groupType is the constant '0'; unreadCount counts only rows with state '0'.
		sql.append(" select a.fromid as owner, b.nickname as title, b.icon, a.unreadCount, '0' as groupType from (");
		sql.append("		select fromid, count(case when state = '0' then 1 else null end)");
		sql.append("		as unreadCount from message where type like '20%%' and owner = ?  group by fromid order by id desc");
		// The LIKE join lets a fromid that starts with the username still find its UserInfo row; a
		// session with no match keeps a null title and icon.
		sql.append(" )a left join UserInfo b on a.fromid like b.username||'%'");
		String owner = IMAuthorizationData.getLoginInfo().getUsername();
		List<XMPPGroupMessage> sessionList = DatabaseServiceFactory.defaultDatabase().select(sql.toString(), new String[]{owner}, XMPPGroupMessage.class);
		if(sessionList == null) {
			sessionList = new ArrayList<XMPPGroupMessage>();
		}
		
		// The highest id per fromid is taken as that conversation's latest message.
		String lastmsgSql = "select * from message where id in (select max(id) from message where owner = ? and type like '20%%' group by fromid)";
		List<XMPPMessage> lastmsgList = DatabaseServiceFactory.defaultDatabase().select(lastmsgSql, new String[]{owner}, XMPPMessage.class);
		if(lastmsgList == null) {
			lastmsgList = new ArrayList<XMPPMessage>();
		}
		// Every session is compared with every latest message, and each match overwrites
		// lastMessage, so the last matching row in lastmsgList wins.
		for (XMPPGroupMessage temp : sessionList) {
			for (XMPPMessage msg : lastmsgList) {
				if(messageSenderMatch(msg.getFromid(), String.valueOf(temp.getOwner()))){
					XMPPMessage data = msg;
					// The fourth character of the type picks the preview: for "2001" it is "1", so
					// the body becomes the placeholder "[图片]"; a type shorter than four characters
					// throws StringIndexOutOfBoundsException here.
					String c = msg.getType().substring(3,4);
					if("1".equals(c) || "4".endsWith(c)|| "5".endsWith(c)) {
						data.setBody("[图片]");
					} else {
						// Other types show only the parsed text body; this changes the loaded
						// object, not the stored row.
						data.setBody(MessageParser.parse(msg.getBody()).getBody());
					}
					temp.setLastMessage(data);
				}
			}
			
		}
		
		StringBuilder gsql = new StringBuilder();
		// Group sessions join GroupInfo on the exact name and carry groupType '1'.
		gsql.append(" select b.name as owner, b.naturalname as title, b.icon, a.unreadCount, '1' as groupType from (");
		gsql.append("	select fromid, count(case when state = '0' then 1 else null end)");
		gsql.append("	as unreadCount from message where type like '21%%' and owner = ?  group by fromid order by id desc");
		gsql.append(" )a left join GroupInfo b on a.fromid = b.name");
		List<XMPPGroupMessage> gsessionList = DatabaseServiceFactory.defaultDatabase().select(gsql.toString(), new String[]{owner}, XMPPGroupMessage.class);
 
		if(gsessionList == null || gsessionList.isEmpty()){
			return sessionList;
		} else {
			String glastmsgSql = "select * from message where id in (select max(id) from message where owner = ? and type like '21%%' group by fromid)";
			List<XMPPMessage> glastmsgList = DatabaseServiceFactory.defaultDatabase().select(glastmsgSql, new String[]{owner}, XMPPMessage.class);
			if(glastmsgList == null || glastmsgList.isEmpty()) {
				return gsessionList;
			}
			for (XMPPGroupMessage temp : gsessionList) {
				for (XMPPMessage msg : glastmsgList) {
					if(messageSenderMatch(msg.getFromid(), temp.getOwner())){
						XMPPMessage gdata = msg;
						String type = msg.getType().substring(3,4);
						if("1".equals(type) || "4".endsWith(type)|| "5".endsWith(type)) {
							gdata.setBody("[图片]");
						} else {
							// Unlike the person loop, a parse failure here falls back to the raw
							// stored body.
							try {
								gdata.setBody(MessageParser.parse(msg.getBody()).getBody());
							} catch (Exception e) {
								e.printStackTrace();
								gdata.setBody(msg.getBody());
							}
						}
						temp.setLastMessage(gdata);
					}
				}
			}
			
			sessionList.addAll(gsessionList);
			return sessionList;
		}

	}

	/**
	 * Returns false when either id is null, true when the bare JIDs are equal, and otherwise true
	 * only when both ids are groups with equal group ids.
	 */
	private boolean messageSenderMatch(String from1, String from2) {
		boolean matched = false;
		if((from2==null)|(from1==null)){
			matched = false;
		}else {
			if(JIDUtils.genBareJID(from1).equals(JIDUtils.genBareJID(from2))){
				matched = true;
			}else if(JIDUtils.isGroup(from1)&&JIDUtils.isGroup(from2)){
				if(JIDUtils.genGroupId(from1).equals(JIDUtils.genGroupId(from2))){
					matched = true;
				}
			}
		}
		return matched;
	}
	
	
	@Override
	public List<XMPPGroupMessage> getMessageListWithJourney() {
		final String owner = IMAuthorizationData.getLoginInfo().getUsername();
		StringBuilder sql = new StringBuilder();
		sql.append(" select a.fromid as owner, (case when b.naturalname is null then a.fromid else b.naturalname end) as title, b.icon, a.unreadCount from (");
		sql.append(" 	select fromid, count(case when state = '0' then 1 else null end)");
		sql.append(" 	as unreadCount from message where type = '1000' and owner = ? group by fromid order by id desc");
		sql.append(" ) a left join GroupInfo b on a.fromid = b.name");
		List<XMPPGroupMessage> sessionList = DatabaseServiceFactory.defaultDatabase().select(sql.toString(),new String[]{owner}, XMPPGroupMessage.class);
		if(sessionList == null || sessionList.isEmpty()) {
			// Collections.emptyList() cannot be modified, so callers must not add to the list
			// returned for no sessions.
			sessionList = Collections.emptyList();
			return sessionList;
		}
		StringBuilder lastmsgSql = new StringBuilder();
		lastmsgSql.append(" select * from message where id");
		lastmsgSql.append(" in (select max(id) from message where owner = ? and type = '1000' group by fromid) ");
		List<XMPPMessage> lastmsgList = DatabaseServiceFactory.defaultDatabase().select(lastmsgSql.toString(), new String[]{owner}, XMPPMessage.class);
		if(lastmsgList == null || lastmsgList.isEmpty()) {
			return sessionList;
		}
		for(XMPPGroupMessage temp : sessionList) {
			for(XMPPMessage msg : lastmsgList) {
				if(messageSenderMatch(msg.getFromid(), String.valueOf(temp.getOwner()))){
					XMPPMessage data = msg;
					// When NoticeParse returns null, the preview keeps the raw stored body.
					XMPPNotice tmp = MessageParser.NoticeParse(msg.getBody());
					if(tmp != null)
						data.setBody(tmp.getContent());
					temp.setLastMessage(data);
				}
			}
		}
		return sessionList;
	}
	@Override
	public List<XMPPMessage> getMessageListWithSystem(int page, int itemcount) {
		final String sql = "SELECT * from Message where owner = ? and type like '00%' ORDER BY id DESC LIMIT ?,?";
		// The offset is page times size: page 2 with 20 per page gives LIMIT 40,20, rows 41 to 60
		// counted from the newest.
		String start = new StringBuilder(String.valueOf(page * itemcount)).toString();
		String count = new StringBuilder(String.valueOf(itemcount)).toString();
		String[] params = {logInfo.getUsername(),start,count};
		List<XMPPMessage> result = DatabaseServiceFactory.defaultDatabase().select(sql, params, XMPPMessage.class);
		if (result == null || result.isEmpty()) {
			result = null;
		}else{
			for(XMPPMessage message:result){
				// Each body is replaced by its parsed text only when parsing returns a message;
				// otherwise the stored XML stays.
				org.jivesoftware.smack.packet.Message multiMessage = MessageParser.parse(message.getBody());
				if(multiMessage!=null){
					message.setBody(multiMessage.getBody());
				}
			}
		}
		return result;
	}
	@Override
	public List<XMPPMessage> getMessageListWithPerson(String userid, int page, int itemcount) {
		List<XMPPMessage> result = null;
		if(page<0 || itemcount<0){
			Log.e(TAG,"分页查询条件错误");
		}else{
			// The inner query takes the page newest-first and the outer query reverses it, so page
			// 0 with size 20 returns the latest 20 rows oldest to newest.
			String sql = "SELECT * FROM (SELECT * from Message WHERE fromid like ? and owner = ? and type like '20%' ORDER BY id DESC LIMIT ?,?) t ORDER BY id ASC";
			String start = new StringBuilder(String.valueOf(page * itemcount)).toString();
			String count = new StringBuilder(String.valueOf(itemcount)).toString();
			// fromid is matched as a prefix; a null userid becomes the pattern "null%" through
			// String.valueOf.
			String[] params = {new StringBuilder(String.valueOf(userid)).append("%").toString(),IMAuthorizationData.getLoginInfo().getUsername(),start,count};
			result = DatabaseServiceFactory.defaultDatabase().select(sql, params, XMPPMessage.class);
			if (result == null || result.isEmpty()) {
				result = null;
			}
		}
		return result;
	}
	@Override
	public List<XMPPMessage> getMessageListWithGroup(String groupid, int page, int itemcount) {
		List<XMPPMessage> result = null;
		if(page<0 || itemcount<0 || groupid == null){
			Log.e(TAG,"分页查询条件错误");
		}else{
			String sql = "SELECT * FROM (SELECT * from Message WHERE fromid like ? and owner = ? and type like '21%' ORDER BY id DESC LIMIT ?,?) t ORDER BY id ASC";
			String start = new StringBuilder(String.valueOf(page * itemcount)).toString();
			String count = new StringBuilder(String.valueOf(itemcount)).toString();
			// The group id is normalised with genGroupId, reduced to its name and then matched as
			// a prefix.
			String[] params = {JIDUtils.getName(JIDUtils.genGroupId(groupid))+"%",IMAuthorizationData.getLoginInfo().getUsername(),start,count};
			result = DatabaseServiceFactory.defaultDatabase().select(sql, params, XMPPMessage.class);
			if (result == null || result.isEmpty()) {
				result = null;
			}
		}
		return result;
	}
	@Override
	public List<XMPPMessage> getMessageListWithJourney(Long jnyid, int page, int itemcount) {
		List<XMPPMessage> result = null;
		if(jnyid == null){
			Log.e(TAG, "jnyid 不能为空");
		}else {
			if(page<0 || itemcount<0){
				Log.e(TAG,"分页查询条件错误");
			}else{
				String sql = "SELECT * FROM (SELECT * from Message a, Journey b WHERE a.fromid = b.groupname and b.id = ? and a.owner = ? and a.type = '1000' ORDER BY a.id DESC LIMIT ?,?) t ORDER BY id ASC";
				String start = new StringBuilder(String.valueOf(page * itemcount)).toString();
				String count = new StringBuilder(String.valueOf(itemcount)).toString();
				String[] params = {jnyid.toString(), IMAuthorizationData.getLoginInfo().getUsername(),start,count};
				result = DatabaseServiceFactory.defaultDatabase().select(sql, params, XMPPMessage.class);
				if (result == null || result.isEmpty()) {
					result = null;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void setMessageReaded(Long msgid) {
		// Sets only the given row to read, limited to the current owner.
		String sql = "update Message set state = ? where id = ? and owner = ?";
		DatabaseServiceFactory.defaultDatabase().update(sql, new Object[]{"1",msgid,IMAuthorizationData.getLoginInfo().getUsername()});
	}
	@Override
	public void setMessageReadedWithPerson(String userid) {
		String sql = "update Message set state = ? where fromid = ? and owner = ?";
		DatabaseServiceFactory.defaultDatabase().update(sql, new Object[]{"1",userid,IMAuthorizationData.getLoginInfo().getUsername()});
	}
	@Override
	public void setMessageReadedWithGroup(String groupid) {
		String sql = "update Message set state ='1' where fromid = ? and owner = ?";
		DatabaseServiceFactory.defaultDatabase().update(sql, new Object[]{groupid,IMAuthorizationData.getLoginInfo().getUsername()});
	}
	@Override
	public void setMessageReadedWithJourney(String jnyid) {
		// Resolves the journey by primary key, then marks read every row whose fromid equals its
		// groupname.
		Journey bean = getJourney(jnyid);
		setMessageReadedWithGroup(bean.getGroupname());
	}
	@Override
	public void upateChatToRead(String userid){
		// Marks read everything from that peer name except notice rows, which updateNoticeToRead
		// handles.
		String sql = "update Message set state ='1' where fromid = ? and type <> '1000' and owner = ?";
		DatabaseServiceFactory.defaultDatabase().update(sql, new Object[]{JIDUtils.getName(userid),IMAuthorizationData.getLoginInfo().getUsername()});
	}
	@Override
	public void updateNoticeToRead(String groupId) {
		String sql = "update Message set state ='1' where fromid = ? and type = '1000' and owner = ?";
		DatabaseServiceFactory.defaultDatabase().update(sql, new Object[]{groupId,IMAuthorizationData.getLoginInfo().getUsername()});
	}
	@Override
	public void updateMessageToRead(Long msgid) {
		// Unlike setMessageReaded, this update has no owner filter.
		String sql = "update Message set state ='1' where id = ?";
		DatabaseServiceFactory.defaultDatabase().update(sql, new Object[]{msgid});
	}
	
	@Override
	public void sendImageMessageToGroup(final File image,final String groupid,VelremexHandler handler){
		if(image == null || groupid == null){
			handler.sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
			return ;
		}
		SyncTaskExecutor.executeSendMessageTask(new BaseSyncTask(handler) {
			@Override
			public void process() {
				try {
					Group group = imManager.getUser().getGroup(groupid);
					if(group != null) {
						XMPPMessage bean = group.sendImage(image, new XMPPSendMessageCallback(){
							@Override
							public void callback(XMPPMessage message, int response) {
								message.setSendFinish(true);
								message.setState("1");
								// Unlike the one-to-one image callback, only response
								// STATUS_CODE_SUCESS counts as success. Any other value deletes the
								// row and sends IM_MSG_SEND_XMPP_IMG_FAILED.
								if(response==STATUS_CODE_SUCESS){
									message.setSendstate("1");
									IMMessageDao.defaultMessageDao().update(message);
									sendMessage(IMDefine.IM_MSG_SEND_XMPP_IMG_SUCCEED, message);
								}else{
									IMMessageDao.defaultMessageDao().deleteMessageById(message.getId());
									sendMessage(IMDefine.IM_MSG_SEND_XMPP_IMG_FAILED,message);
								}
							}
						});
						if(bean!=null){
							bean.setSendFinish(false);
							bean.setSendstate("-1");
							IMMessageDao.defaultMessageDao().update(bean);
							sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_SUCCEED,bean);
						}else{
							sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
						}
					} else {
						Log.e(TAG, "alex : Group not found,groupid=" + groupid);
						sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(IMDefine.IM_MSG_SEND_XMPP_MESSAGE_FAILED);
				}
			}
		});		
	}
	
	/**
	 * Returns null for a null id; otherwise looks up the Journey by its "id" key.
	 */
	private Journey getJourney(String jnyid) {
		Journey journey = null;
		if(jnyid == null){
			Log.e(TAG, "jnyid不能为空");
			journey = null;
		}else {
			journey = databaseApi.selectByPrimaryKey(CollectionUtils.toMap("id", jnyid), Journey.class);
		}
		return journey;
	}
	
	@Override
	public boolean sendJourneyNotice(XMPPNotice notice) {
		User user = imManager.getUser();
		String key = null;
		if(notice.getVoice()!=null){
			key = user.getImageOper().upload(notice.getVoice());
			if(key == null) {
				return false;
			}
		}
		NoticeIQ noticeIQ = new NoticeIQ();
		noticeIQ.setGroupid(notice.getGroupname());
		noticeIQ.setAuthor(notice.getAuthor());
		noticeIQ.setPriority(notice.getPriority());
		// Without a voice file the IQ carries an empty voice key.
		noticeIQ.setVoice(key == null ? "" : key);
		noticeIQ.setContent(notice.getContent());
		// The IQ's send time is epoch milliseconds, while the saved row uses DateUtils for its own
		// send time.
		noticeIQ.setSendtime(String.valueOf(System.currentTimeMillis()));
		noticeIQ.setDuration(String.valueOf(notice.getDuration()));
		boolean sent = user.sendVelremexInfo(noticeIQ);
		if (sent) {
			final XMPPMessage message = new XMPPMessage();
			message.setOwner(logInfo.getUsername());
			message.setFromid(notice.getGroupname());
			message.setSubfromid(logInfo.getUsername());
			message.setSendtime(DateUtils.getCurrtentTimes());
			message.setReceivedtime(new Date());
			message.setState("1");
			message.setType("1000");
			// The row is stored as type "1000" with the IQ's XML, which is what the journey
			// queries and NoticeParse read back.
			message.setBody(noticeIQ.toXML());
			// Any exception from the save is caught and dropped, so the result reflects only
			// whether the IQ was sent.
			try {
				databaseApi.save(message);
			}catch (Exception e) {
			}
			return true;
		}
		return false;
	}
	
}
