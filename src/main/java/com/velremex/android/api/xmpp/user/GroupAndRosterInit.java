/*
 * Brings a caller's group map in line with the rooms the server reports as joined, and sends the
 * group join request. initGroups drops groups that are no longer joined, adds Group objects for
 * new rooms, and sets each group's receive flag from CommonSettings, changing the caller's map in
 * place.
 */
package com.velremex.android.api.xmpp.user;

import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.chat.room.bean.MessageListnerManager;
import com.velremex.android.api.xmpp.custom.IQ.GroupJoinIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.RoomDiscoveryIQHandler;
import com.velremex.android.api.xmpp.init.CommonSettings;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

public class GroupAndRosterInit {

	final static String TAG = "GroupAndRosterInit";

	/**
	 * 按已加入的群同步群组列表，并设置各群是否接收消息
	 * 
	 * @return 获取到已加入的群返回true，否则false
	 */
	public static boolean initGroups(User connection,
			Map<String, Group> grouplist, boolean needrefresh,
			RoomMessageHandler messagelistener, CommonSettings commonSettings) {
		// A null list means the joined rooms are unknown. In that case false is returned and
		// neither the map nor the message handler is touched.
		List<String> joinedRooms = RoomDiscoveryIQHandler.getJoinedRooms();
		if (joinedRooms != null) {
			MessageListnerManager.setRoomMessageHanlder(messagelistener);
			boolean receiveGroupMessage=true;
			if(commonSettings!=null){
				receiveGroupMessage=commonSettings.receiveGroupMessage();
			}
			// Stale ids are gathered first and removed after the loop, because removing from the
			// map while iterating its key set throws ConcurrentModificationException.
			Iterator<String> keys = grouplist.keySet().iterator();
			ArrayList<String> al = new ArrayList<String>();
			while (keys.hasNext()) {
				String key = keys.next();
				Group group = grouplist.get(key);
				String groupname = JIDUtils.getName(group.getId());
				boolean flag = true;
				for (String jid : joinedRooms) {
					if (jid.equals(groupname)) {
						flag = false;
					}
				}
				if (flag) {
					al.add(group.getId());
				}
			}
			for (String jid : al) {
				grouplist.remove(jid);
			}
			for (String jid : joinedRooms) {
				String key = JIDUtils.genGroupId(jid);
				Group group = grouplist.get(key);
				if (group == null) {
					// Built with the user's data provider and image operations, so it can send images.
					group = new Group(connection.getConnection(), connection.getDataProvider(), key);
					group.setImageOper(connection.getImageOper());
					grouplist.put(key, group);
				}
				
				if (commonSettings!=null) {
					// The per-group setting is consulted only when the default is off, so a true
					// default enables every group. Without CommonSettings the flag is left as it
					// was.
					boolean receiveMessage=receiveGroupMessage;
					if(!receiveMessage){
						receiveMessage=commonSettings.receiveGroupMessage(JIDUtils.getName(jid));
					}
					group.setReceiveMessage(receiveMessage);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 发送加入群组请求，并通知群组初始化完成。
	 * 
	 * @param connection
	 *            XMPP连接
	 * @param userDataLoading
	 *            加载回调，可为null
	 * @return true
	 */
	public static synchronized boolean join(org.jivesoftware.smack.XMPPConnection connection,UserDataLoadingListener userDataLoading) {
		// The request is sent without waiting for a reply, so groupInitFinished fires immediately
		// and the result is always true.
		connection.sendPacket(new GroupJoinIQ());
		if (userDataLoading!=null) {
			userDataLoading.groupInitFinished();
		}
		return true;
	}

}
