/*
 * Turns server JSON into chat messages, system messages and activity items, then stores them and
 * raises notifications and broadcasts. parserOfflineMessage sends each system item through parser
 * and then processSystemMessage, and sends each chat item through parserChat into MessageDao. It
 * then notifies about the last chat item only. parserDynamic builds one page of DynamicBean items,
 * each made by parserDynamicBean, which branches on numeric type codes 1100 to 1106.
 * processSystemMessage dispatches on the string stype that parser stores, and acts through the DAO
 * singletons, AppContext broadcasts and IMProxyImpl.
 */
package com.velremex.android.im;

import android.content.Intent;
import android.util.Log;

import com.velremex.android.AppContext;
import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageOper;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.parser.ForumParser;
import com.velremex.bean.parser.IParser;
import com.velremex.component.FriendlyComponent;
import com.velremex.db.GroupDao;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. getInt, getString, getArrray, getObject, getDate and createJSONObject
 * are called unqualified, so they come from IParser or its supertypes.
 */
@SuppressWarnings("unchecked")
public final class MessageProcessor extends IParser<XMPPMessage>{

	/**
	 * System items are handled before chat items. A missing "system" key is skipped. With org.json,
	 * a missing "chat" key makes getJSONArray throw, so nothing after that point in the payload is
	 * processed.
	 */
	public static void parserOfflineMessage(String jsonstr) {
		// An unparseable payload returns at once, with nothing stored and no broadcast sent.
		JSONObject jsonobj = createJSONObject(jsonstr);
		if(jsonobj == null) return ;
		try {
			// optJSONArray yields null for a missing key, so the system section is optional. Each
			// item goes to processSystemMessage with notify and sendback both false, so offline
			// system items are stored and acted on without notifications or broadcasts.
			JSONArray sysarr = jsonobj.optJSONArray("system");
			if(sysarr != null) {
				JSONObject itemobj = null;
				for(int i= 0;i<sysarr.length();i++) {
					itemobj = sysarr.getJSONObject(i);
					// parser returns null on any exception; processSystemMessage logs an error for
					// a null message and returns.
					XMPPMessage mm = parser(itemobj);
					processSystemMessage(mm, false, false);
				}
			}
			JSONArray array = jsonobj.getJSONArray("chat");
			// Declared outside the loop, so after the loop it holds only the last parsed item. If
			// parserChat returned null for that last item, no notification or reload broadcast is
			// sent, even when earlier items were saved.
			XMPPMessage message = null;
			if(array != null) {
				JSONObject item = null;
				for(int i=0;i<array.length();i++) {
					item = array.getJSONObject(i);
					message = parserChat(item);
					//将消息数据保存到数据库之中
					MessageDao.defaultDao().saveChatMessage(message);
				}
			}
			//收到聊天消息，发送系统通知
			if(message != null) {
				//只通知最后一条收到的消息
				String content = message.getContent();
				// For image and voice messages the content is a media URL built in parserChat, so
				// the notification shows a fixed label instead.
				if(message.getMimeType() == XMPPMimeType.IMAGE.getType()) {
					content = "图片";
				} else if(message.getMimeType() == XMPPMimeType.VOICE.getType()) {
					content = "语音";
				}
				// Both chat kinds use nofityPersonalChat and differ only in title. The accepter is
				// the peer's id for personal chat and the group id for group chat, as set in
				// parserChat.
				if(message.getType() == XMPPType.PERSONAL_CHAT.getType()) {
					NotificationUtils.nofityPersonalChat(message.getAccepter(), "个人消息", content);
				} else if(message.getType() == XMPPType.GROUP_CHAT.getType()){
					NotificationUtils.nofityPersonalChat(message.getAccepter(), "群消息", content);
				}
				// The session list reload is requested whenever a last message exists, including
				// when its type matched neither chat branch.
				Intent intent = new Intent("action_reload_session_list");
				AppContext.getInstance().sendAction(intent);
			}
		} catch (Exception e) {
			// An exception abandons the remaining items, while items already saved stay in the
			// database.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null when the string does not parse or when any row throws.
	 */
	public static PageInfo<DynamicBean> parserDynamic(String jsonstr) {
		JSONObject jsonobj = createJSONObject(jsonstr);
		if(jsonobj == null) {
			return null;
		}
		try {
			PageInfo<DynamicBean> pageinfo = new PageInfo<DynamicBean>();
			pageinfo.setTotal(getInt(jsonobj, "total"));
			// This is the page count at PAGESIZE rows per page, the rows queryDynamic asks for,
			// rounded up. For example, 25 gives 3, 20 gives 2 and 0 gives 0.
			pageinfo.setPageCount(pageinfo.getTotal() % MessageDao.PAGESIZE > 0 ? (pageinfo.getTotal() / MessageDao.PAGESIZE+1) : 
				(pageinfo.getTotal() / MessageDao.PAGESIZE));
			
			// A missing rows array still returns a page carrying total and page count, but no
			// items.
			JSONArray jsonarr = getArrray(jsonobj, "rows");
			if(jsonarr != null) {
				for(int i=0;i<jsonarr.length();i++) {
					// A JSONException from one row reaches the catch below, so the whole page is
					// dropped and null is returned.
					DynamicBean bean = parserDynamicBean(jsonarr.getJSONObject(i));
					pageinfo.addObject(bean);
				}
			}
			return pageinfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static DynamicBean parserDynamicBean(String jsonstr) throws JSONException {
		return parserDynamicBean(createJSONObject(jsonstr));
	}
	
	/**
	 * Common fields are filled first, then a branch on the numeric type attaches a type-specific
	 * object, then images are added. The raw JSON is kept in jsonstr.
	 */
	public static DynamicBean parserDynamicBean(JSONObject jsonobj) throws JSONException {
		DynamicBean bean = new DynamicBean();
		bean.setJsonstr(jsonobj.toString());
		// Items are tagged with the logged-in account as accepter.
		bean.setAccepter(IMProxyImpl.getAccount());
		bean.setType(getInt(jsonobj, "type"));
		bean.setReaded(getBoolean(jsonobj, "read"));
		bean.setPaper(getString(jsonobj, "paper"));
		// sendTime is parsed with the pattern yyyy-MM-dd HH:mm:ss twice. The first parse gives a
		// display string cut to minutes, so 10:30:45 shows as 10:30. The second parse gives a
		// timecode.
		String sendtime = getString(jsonobj, "sendTime");
		bean.setSendTime(DateUtils.toDateString(DateUtils.toDate(sendtime,
				"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm"));
		// getTime is in milliseconds, so dividing by 1000 gives epoch seconds, which are then
		// narrowed to int.
		bean.setTimecode((int)(DateUtils.toDate(sendtime,
				"yyyy-MM-dd HH:mm:ss").getTime() / 1000));
		
		// sender is read as a string and parsed again into an object. Its icon uses
		// getURLBy72IconKey, while parser uses getURLByIconKey.
		String sender = getString(jsonobj, "sender");
		if(!StringUtils.isEmpty(sender)) {
			JSONObject senderobj = createJSONObject(sender);
			bean.setSenderId(getInt(senderobj, "id"));
			bean.setSendername(getString(senderobj, "nickname"));
			bean.setSendericon(ImageUtils.getURLBy72IconKey(getInt(senderobj, "icon")));
			bean.setSendertype(getString(senderobj, "type"));
		}
		// In each branch, objjson holds the raw nested JSON and obj holds its parsed form. Several
		// branches also parse the reply string into otherobj with ForumParser.
		if(bean.getType() == 1100) {
			//加入行程动态
			//将行程存成json字符串
			String journey = getString(jsonobj, "journey");
			JSONObject journeyobj = createJSONObject(journey);
			Journey j = new Journey();
			j.setId(getInt(journeyobj, "id"));
			j.setSubject(getString(journeyobj, "itinerary"));
			j.setGooff(getDate(journeyobj, "goOff"));
			j.setDay(getInt(journeyobj, "days"));
			j.setIconLink(getString(journeyobj, "iconlink"));
			j.setIcon(getInt(journeyobj, "icon"));
			j.setDepCityName(getString(journeyobj, "depCityName"));
			j.setDepDetailAddress(getString(journeyobj, "depName"));
			j.setDescription(getString(journeyobj, "description"));
			
			//处理行程主题
			JSONArray threads = getArrray(journeyobj, "themes");
			// Theme names are joined with commas and no trailing comma, so names A, B and C give
			// "A,B,C". A missing themes array gives an empty string.
			StringBuilder builder = new StringBuilder();
			if(threads != null) {
				for(int i=0;i<threads.length();i++) {
					JSONObject threadjson = threads.getJSONObject(i);
					if(i != threads.length() - 1) {
						builder.append(getString(threadjson, "name")).append(",");
					} else {
						builder.append(getString(threadjson, "name"));
					}
				}
			}
			j.setTheme(builder.toString());
			// The journey string itself is kept next to the Journey built from it.
			bean.setObjjson(journey);
			bean.setObj(j);
			
			//处理其他行程动态
			bean.setOtherstr(getString(jsonobj, "reply"));
			bean.setOtherobj(ForumParser.parserForumBean(bean.getOtherstr()));
			
			bean.setForumid(getInt(jsonobj, "forumId"));
			bean.setPostid(getInt(jsonobj, "postId"));
		} else if(bean.getType() == 1101) {
			//发帖动态
			bean.setForumid(getInt(jsonobj, "forumId"));
			bean.setPostid(getInt(jsonobj, "postId"));
			// For this type the payload sits under convoke, and ForumParser.parserConvokeBean
			// parses it.
			String paper = getString(jsonobj, "convoke");
			bean.setObj(ForumParser.parserConvokeBean(paper));
			bean.setObjjson(paper);
			
			bean.setOtherstr(getString(jsonobj, "reply"));
			bean.setOtherobj(ForumParser.parserForumBean(bean.getOtherstr()));
		} else if(bean.getType() == 1102) {
			//浏览贴子动态
			bean.setForumid(getInt(jsonobj, "forumId"));
			bean.setPostid(getInt(jsonobj, "postId"));
			String seenValue = getString(jsonobj, "seenheard");
			TravelNewBean tbean = new TravelNewBean();
			// parserTravelBean fills the TravelNewBean passed in, rather than returning a new one.
			ForumParser.parserTravelBean(seenValue, tbean);
			
			bean.setObjjson(seenValue);
			bean.setObj(tbean);
			bean.setOtherstr(getString(jsonobj, "reply"));
			bean.setOtherobj(ForumParser.parserForumBean(bean.getOtherstr()));
		} else if(bean.getType() == 1103) {
			bean.setForumid(getInt(jsonobj, "forumId"));
			bean.setPostid(getInt(jsonobj, "postId"));
			if(bean.getForumid() == 3) {
				//游记派的帖子不予解析
			} else {
				if(bean.getForumid() != 1) {
					
				}
			}
			bean.setOtherstr(getString(jsonobj, "reply"));
			bean.setOtherobj(ForumParser.parserForumBean(bean.getOtherstr()));
		} else if(bean.getType() == 1104) {
			//游记保存动态
			String journey = getString(jsonobj, "journey");
			bean.setObjjson(journey);
			// Unlike type 1100, this branch reads authorInfo and does not set the journey icon
			// key.
			JSONObject journeyobj = createJSONObject(journey);
			Journey j = new Journey();
			j.setId(getInt(journeyobj, "id"));
			j.setSubject(getString(journeyobj, "itinerary"));
			j.setGooff(getDate(journeyobj, "goOff"));
			j.setDay(getInt(journeyobj, "days"));
			j.setIconLink(getString(journeyobj, "iconlink"));
			j.setDepCityName(getString(journeyobj, "depCityName"));
			j.setDepDetailAddress(getString(journeyobj, "depName"));
			j.setDescription(getString(journeyobj, "description"));
			VelremexUser user = null;
			// authorInfo is optional. When it is absent, the Journey has no author set.
			JSONObject authorobj = getObject(journeyobj, "authorInfo");
			if(authorobj != null) {
				user = new VelremexUser();
				user.setNumberid(getInt(authorobj, "numberid"));
				user.setSex(getString(authorobj, "sex"));
				user.setSignature(getString(authorobj, "signature"));
				user.setAge(getInt(authorobj, "age"));
				user.setNickname(getString(authorobj, "nickname"));
				// The author icon goes through getURLByIconKey, not the 72 variant used for the
				// sender above.
				user.setIcon(ImageUtils.getURLByIconKey(getInt(authorobj, "icon")));
				j.setAuthorInfo(user);
			}
			bean.setObj(j);
			//处理游记主题
			JSONArray threads = getArrray(journeyobj, "themes");
			StringBuilder builder = new StringBuilder();
			if(threads != null) {
				for(int i=0;i<threads.length();i++) {
					JSONObject threadjson = threads.getJSONObject(i);
					if(i != threads.length() - 1) {
						builder.append(getString(threadjson, "name")).append(",");
					} else {
						builder.append(getString(threadjson, "name"));
					}
				}
			}
			// Themes are joined the same way as in the 1100 branch.
			j.setTheme(builder.toString());
		} else if(bean.getType() == 1105) {
			//游记浏览动态
			String seenValue = getString(jsonobj, "seenheard");
			bean.setObjjson(seenValue);
			TravelNewBean tbean = new TravelNewBean();
			ForumParser.parserTravelBean(seenValue, tbean);
			bean.setObj(tbean);
				
		} else if(bean.getType() == 1106) {
			//游记评论动态
			String seenValue = getString(jsonobj, "seenheard");
			bean.setObjjson(seenValue);
			TravelNewBean tbean = new TravelNewBean();
			ForumParser.parserTravelBean(seenValue, tbean);
			bean.setObj(tbean);
			
			// otherstr first takes from. A non-empty sender nickname, already parsed above, then
			// replaces it.
			String from = getString(jsonobj, "from");
			bean.setOtherstr(from );
			if(!StringUtils.isEmpty(bean.getSendername())) {
				bean.setOtherstr(bean.getSendername());
			}
		}
		//处理图片
		JSONArray imgarray = getArrray(jsonobj, "images");
		if(imgarray == null) return bean;
		bean.setImgstr(imgarray.toString());
		for(int i=0;i<imgarray.length();i++) {
			ImageBean ib = new ImageBean();
			ib.setFileId(imgarray.getInt(i));
			ib.setFilePath(ImageUtils.getURLByIconKey(ib.getFileId()));
			bean.addImageBean(ib);
		}
		return bean;
	}
	
	
	/**
	 * Parses one system or activity message string into an XMPPMessage, or null.
	 */
	public static XMPPMessage parserDetail(String detail) {
		return parser(createJSONObject(detail));
	}
	
	private static XMPPMessage parser(JSONObject jsonobj) {
		if(jsonobj == null) {
			return null;
		}
		try {
			XMPPMessage message = new XMPPMessage();
			String stype = getString(jsonobj, "type");
			// Activity codes 1100 to 1106 leave type unset. Every other code is tagged SYSTEM, and
			// the raw code stays in stype so processSystemMessage can dispatch on it.
			if(stype.equals("1100") || stype.equals("1101") || stype.equals("1102")
					|| stype.equals("1103") || stype.equals("1104") || stype.equals("1105")
					|| stype.equals("1106")) {
				//动态消息不设置类型
			} else {
				message.setType(XMPPType.SYSTEM.getType());
			}
			//收到的系统消息即为已发送成功的消息
			message.setSendStatus(XMPPSendStatus.DONE.getStatus());
			message.setSendTime(getDate(jsonobj, "sendTime"));
			message.setAccepter(IMProxyImpl.getAccount());
			message.setMimeType(XMPPMimeType.TEXT.getType());
			message.setContent(getString(jsonobj, "paper"));
			//如果type是group，那么这里为group，否则为
			//P，J之一
			message.setGroupType(getString(jsonobj, "groupType"));
			// For code "03" the id names an earlier message whose status changes, so it goes to
			// msgid, which processSystemMessage uses to update that message. Any other id goes to
			// sid.
			if(stype.equals("03")) {
				message.setMsgid(getInt(jsonobj, "id"));
			} else {
				message.setSid(getInt(jsonobj, "id"));
			}
			message.setStype(stype);
			message.setSstatus(getString(jsonobj, "state"));
			if(stype.equals("0") || stype.equals("1") || stype.equals("2")) {
				//好友请求，群邀请
				message.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
			} else {
				message.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
			}
			// The sender object is optional. Without it, sender, icon and name stay unset.
			JSONObject senderobj = getObject(jsonobj, "sender");
			if(senderobj != null) {
				String type = getString(senderobj, "type");
				//发送者标志:  user:个人 group:群  org:行程
				if(type.equals("user")) {
					
				} else if(type.equals("group")) {
					
				} else if(type.equals("org")) {
					
				}
				message.setSender(getInt(senderobj, "id"));
				message.setSenderIcon(ImageUtils.getURLByIconKey(getInt(senderobj, "icon")));
				message.setSenderName(getString(senderobj, "nickname"));
			}
			// groupid and jnyid are read for every code, whether or not the payload carries them.
			message.setGroupid(getInt(jsonobj, "groupid"));
			message.setJnyid(getInt(jsonobj, "jnyid"));
			return message;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The content field holds a serialized XMPP packet, which MessageParser turns back into a
	 * Smack Message.
	 */
	private static XMPPMessage parserChat(JSONObject jsonobj) {
		if(jsonobj == null) {
			return null;
		}
		try {
			Message m = MessageParser.parse(getString(jsonobj, "content"));
			if(m == null) {
				return null;
			}
			XMPPMessage msg = null;
			// Image and voice messages carry a key in the multipart packet, which is turned into a
			// URL. Text messages keep the whole body.
			VelremexMessageType mtype = MessageOper.getMsgType(m);		
			String content = "";
			int duration = 0;
			if(mtype == VelremexMessageType.image || mtype == VelremexMessageType.voice ) {
				Map<String, Object> packetmap = MessageOper.getMultipartPacket(m);
				// A null packet map gives an empty key, and that still passes through
				// getURLByIconKey.
				content = packetmap != null ? (String)packetmap.get("key") : "";
				content = ImageUtils.getURLByIconKey(content);
				if(mtype == VelremexMessageType.voice) {
					//这里的post数据时以字符串形式存储的
					duration = NumberUtils.toInt((String)packetmap.get("length"));
				}
			} else {
				//text
				content = m.getBody();
			}
			// Long.valueOf throws on a missing or non-numeric sendtime property. The catch below
			// then returns null, so the message is dropped.
			Long sendtime = Long.valueOf((String)m.getProperty("sendtime"));
			if(m.getType() == Message.Type.chat || m.getType() == Message.Type.normal) {
				//个人消息
				msg = new XMPPMessage();
				// Personal messages use the outer from field for both accepter and sender, so the
				// message is filed under the peer.
				msg.setAccepter(getInt(jsonobj, "from"));
				msg.setSender(msg.getAccepter());
				msg.setType(XMPPType.PERSONAL_CHAT.getType());
			} else if(m.getType() == Message.Type.groupchat) {
				//群消息
				msg = new XMPPMessage();
				// Group messages take the group id from JIDUtils.getName of the from address and
				// the sending user from JIDUtils.getSource.
				msg.setAccepter(NumberUtils.toInt(JIDUtils.getName(m.getFrom())));
				msg.setSender(NumberUtils.toInt(JIDUtils.getSource(m.getFrom())));
				msg.setType(XMPPType.GROUP_CHAT.getType());
			}
			// Packet types other than chat, normal and groupchat, such as headline or error,
			// produce no message.
			if(msg == null) {
				return null;
			}
			msg.setContent(content);
			msg.setSendStatus(XMPPSendStatus.DONE.getStatus());
			msg.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
			msg.setSendTime(DateUtils.toDate(sendtime));
			msg.setDuration(duration);
			// A message type outside text, voice and image leaves the mime type unset.
			if(mtype == VelremexMessageType.text) {
				msg.setMimeType(XMPPMimeType.TEXT.getType());
			} else if(mtype == VelremexMessageType.voice) {
				msg.setMimeType(XMPPMimeType.VOICE.getType());
			} else if(mtype == VelremexMessageType.image) {
				msg.setMimeType(XMPPMimeType.IMAGE.getType());
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 处理离线系统消息
	 * @param message
	 */
	public static void processSystemMessage(XMPPMessage message,boolean notify,boolean sendback) {
		// A null message or an empty stype is logged and ignored.
		String stype = null;
		if(message != null) {
			stype = message.getStype();
		}
		if(message == null || StringUtils.isEmpty(stype)) {
			Log.e("MessageFilter", "alex >> 系统消息错误");
			return ;
		}
		String title = "";
		// Friend and group requests (0, 1, 2) and activity codes 1100 to 1102 stay unread. Every
		// other code is marked read and may trigger the side effect below.
		if(stype.equals("0") || stype.equals("1") || stype.equals("2")) {
			message.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
		} else if(stype.equals("1100") || stype.equals("1101") || stype.equals("1102")) {
			message.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
		} else {
			//其他直接设为已读
			message.setReadStatus(XMPPReadStatus.READED.getStatus());
			// Group changes share action_member_reject_change, with operate 4 for codes 4 and 11,
			// 1 for 41, 2 for 42 and 3 for 01. The groupid extra comes from sender, except for 01,
			// which uses groupid.
			if(stype.equals("4")) {
				//被体出群--管理员
				 Intent intent = new  Intent("action_member_reject_change");
				 intent.putExtra("groupid", message.getSender());
				 intent.putExtra("operate", 4);
				 AppContext.getInstance().sendAction(intent);
			} else if(stype.equals("41")) {
				//被踢出群
				GroupDao.defaultDao().deleteGroup(message.getGroupid());
				
				 Intent intent = new  Intent("action_member_reject_change");
				 intent.putExtra("groupid", message.getSender());
				 intent.putExtra("operate", 1);
				 AppContext.getInstance().sendAction(intent);
			}else if(stype.equals("42")) {
				//删除群
				GroupDao.defaultDao().deleteGroup(message.getSender());
				// Besides the group record, the chat session keyed by that group id is removed.
				MessageDao.defaultDao().removeSession(message.getSender());
				//群被删除刷新列表
				Intent intent = new  Intent("action_member_reject_change");
				 intent.putExtra("groupid", message.getSender());
				 intent.putExtra("operate", 2);
				 AppContext.getInstance().sendAction(intent);
			} else if(stype.equals("21")) {
				//加好友成功，更新好友列表
				FriendlyComponent.defaultComponent().qureyFriendly(message.getSender(), null);
			} else if(stype.equals("01")) {
				//被批准加入群
				IMProxyImpl.defaultComponent().joinGroup(message.getGroupid());
				 // joinGroup is called before the broadcast is sent.
				 Intent intent = new  Intent("action_member_reject_change");
				 intent.putExtra("groupid", message.getGroupid());
				 intent.putExtra("operate", 3);
				 AppContext.getInstance().sendAction(intent);
			} else if(stype.equals("11")) {
				//被拒绝加入群
				 Intent intent = new  Intent("action_member_reject_change");
				 intent.putExtra("groupid", message.getSender());
				 intent.putExtra("operate", 4);
				 AppContext.getInstance().sendAction(intent);
			} else if(stype.equals("31")) {
				//成为管理员
				Intent intent = new  Intent("action_member_role_change");
				 intent.putExtra("role", 3);
				 intent.putExtra("operate", 5);
				 AppContext.getInstance().sendAction(intent);
			} else if(stype.equals("3")) {
				//撤销管理员
				Intent intent = new  Intent("action_member_role_change");
				intent.putExtra("role", 2);
				intent.putExtra("operate", 5);
				AppContext.getInstance().sendAction(intent);
			}
		}
		// Code 03 only updates the status of an earlier message by msgid and broadcasts it. It is
		// never saved as an offline message, notified or sent back.
		if(stype.equals("03")) {
			//服务器返回的操作结果
			MessageDao.defaultDao().markMessageReadedByMsgid(message.getMsgid(), message.getSstatus());
			Intent intent = new  Intent("action_message_status_change");
			intent.putExtra("_msgid", message.getMsgid());
			intent.putExtra("_status", message.getSstatus());
			AppContext.getInstance().sendAction(intent);
		} else {
			// Every other code is saved, including activity codes and codes already marked read.
			MessageDao.defaultDao().saveOfflineMessage(message);
			//动态不做通知
			if(notify && !stype.equals("1100") && !stype.equals("1101") && !stype.equals("1102")) {
				// Request codes produce an actionable notification whose text joins the sender
				// name and content, so X and Y give "X : Y". Other codes produce a plain system
				// notification.
				if(stype.equals("0") || stype.equals("1") || stype.equals("2")) {
					if(stype.equals("2")) {
						//好友申请系统消息
						title = "好友申请";
					} else if(stype.equals("1")) {
						//群邀请系统消息-P
						title = "邀请加入群";
					} else if(stype.equals("0")) {
						//加入群申请消息
						if(message.getGroupType() != null && message.getGroupType().equals("J")) {
							//行程申请
							title = "申请加入行程";
						} else {
							title = "申请加入群";
						}
					}
					String content = message.getSenderName()+" : "+message.getContent();
					NotificationUtils.nofitySystemHandle(message, title, content);
				} else {
					title = "系统消息";
					NotificationUtils.nofitySystem(title, message.getContent());
				}
			}
			// With sendback set, the message object itself goes out as the _obj extra, except for
			// activity codes 1100 to 1102.
			if(sendback) {
				Intent intent = null;
				if(stype.equals("1100") || stype.equals("1101") || stype.equals("1102")) {
					//动态不发送广播
				} else {
					intent = new  Intent("action_notify_message");
				}
				if(intent != null) {
					intent.putExtra("_obj", message);
					AppContext.getInstance().sendAction(intent);
				}
			}
		}
	}
}
