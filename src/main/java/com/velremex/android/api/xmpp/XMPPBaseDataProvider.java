/*
 * Storage contract for the XMPP layer: it builds groups and roster from a data string, adds and
 * checks friends, saves packets as XMPPMessage, marks reads and image updates, stores image
 * messages and counts unread ones. Only signatures appear, so storage and error handling belong to
 * each implementation.
 */
package com.velremex.android.api.xmpp;

import com.velremex.android.api.xmpp.chat.room.bean.Group;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * XMPP上层，提供数据操作接口。
 */
public interface XMPPBaseDataProvider {
	
	void initGroups(Map<String, Group> _groups, String data);
	
	void initRoster(List<RosterEntry> entries, String data);
	
	//添加好友
	void addRoster(final String userid, final String jid, final String type);
	
	//查找是否有该好友
	boolean checkLocaFriend(final String userid, final String groupJid);
	
	// 保存IM消息
	XMPPMessage save(Packet packet, String owner, boolean notAcquired);

	// 刷新消息状态
	void updateImg(String owner, Message imgMessage, String messageId);
	
	void markRead(String messageId);

	void addGroup(String owner, String groupJid, String otherJid);

	boolean deleteGroup(final String userid, final String groupJid);
	
	boolean isFriend(final String ownerId, final String subId);

	// 读取本地文件路径
	File getImgFilePath(String path);
	
	// 保存发送的图片并压缩
	File saveImageMessage(byte[] bytes, byte[] resultBytes, String serverURL, String owner, String subId);
	
	/**
	 * Overload keyed by message type that takes one byte array and returns an XMPPResultObject
	 * instead of a File.
	 */
	XMPPResultObject saveImageMessage(String type, byte[] bytes, String serverURL, String owner, String subId);
	
	String getMessageID(String ownerId);
	
	/**
	 * 获取同一个来源相同类型的未读数。
	 * @param subfromid 来源ID。概念：联系人ID或者GROUP_ID
	 * @param type 消息类型。
	 * @return 未读数
	 */
	int getUnreadSameTypeMessage(String ownerId, String subfromid, String type);
}
