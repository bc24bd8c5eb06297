/*
 * Implements the data-provider contract that the XMPP layer uses for storing messages, rosters,
 * groups and images. Every method returns null, false or zero, or does nothing, so nothing is
 * saved or looked up. Callers get no stored message, file, ID or result object back.
 */
package com.velremex.android.api.xmpp.test.msg;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPResultObject;
import com.velremex.android.api.xmpp.chat.room.bean.Group;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Holds no fields, so repeated calls always see the same empty answers no matter what was passed
 * earlier.
 */
public class DataProvider implements XMPPBaseDataProvider{

	@Override
	public XMPPMessage save(Packet msg, String uuid, boolean isLocalId) {
		// Callers get null instead of a stored message and must handle that case.
		return null;
	}

	@Override
	public void addRoster(String from, String name, String errorInfo) {
		
	}

	@Override
	public void addGroup(String groupname, String groupid, String error) {
		
	}

	@Override
	public void markRead(String queryId) {
		
	}

	@Override
	public String getMessageID(String serverId) {
		return null;
	}

	@Override
	public void updateImg(String serverMessageId, Message data, String filename) {
		
	}

	@Override
	public File saveImageMessage(byte[] body, byte[] data,String from, String to, String into) {
		return null;
	}

	@Override
	public File getImgFilePath(String body) {
		return null;
	}

	@Override
	public void initGroups(Map<String, Group> grouplist,String account) {
		
	}

	@Override
	public void initRoster(List<RosterEntry> list, String account) {
	}

	/**
	 * Reports every sender as not a local friend for every account.
	 */
	@Override
	public boolean checkLocaFriend(String account,String from) {
		return false;
	}

	/**
	 * The unread count is always zero, whatever the default value, type or account.
	 */
	@Override
	public int getUnreadSameTypeMessage(String defaultvalue, String type,
			String account) {
		return 0;
	}

	@Override
	public boolean isFriend(String account, String groupname) {
		return false;
	}

	@Override
	public XMPPResultObject saveImageMessage(String jid, byte[] data,
			String message, String serverid, String user) {
		return null;
	}

	@Override
	public boolean deleteGroup(String itemid, String owner) {
		return false;
	}
	
}
