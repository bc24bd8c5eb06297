/*
 * Keeps one RoomMessageListenser per room JID in a static map and builds each listener with the
 * handler set at the time it is first requested. Changing the handler later does not affect
 * listeners already cached, until reset clears the map.
 */
package com.velremex.android.api.xmpp.chat.room.bean;

import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;

import java.util.HashMap;
import java.util.Map;

public class MessageListnerManager {
	
	private static RoomMessageHandler roomMessageHanlder;
	
	private static Map<String,RoomMessageListenser> listeners = new HashMap<String,RoomMessageListenser>();

	public RoomMessageHandler getRoomMessageHanlder() {
		return roomMessageHanlder;
	}

	public static void reset() {
		listeners.clear();
	}
	
	public static void setRoomMessageHanlder(RoomMessageHandler roomMessageHanlder) {
		MessageListnerManager.roomMessageHanlder = roomMessageHanlder;
	}

	/**
	 * This is get-or-create, so it never returns null. Repeated calls with the same jid return the
	 * same instance.
	 */
	public static RoomMessageListenser getListener(String jid) {
		RoomMessageListenser listener = listeners.get(jid);
		if(listener == null) {
			listener = new RoomMessageListenser(roomMessageHanlder);
			listeners.put(jid, listener);
		}
		return listener;
	}
}
