/*
 * Fetches the rooms the user has joined as a blocking request and reply through static state
 * shared by every caller. getJoinedRooms sends a RoomDiscoveryIQ, then polls every 300 ms until
 * setJoinedRooms fills joinedRooms and raises sign, or until the timeout passes. It returns a copy
 * of the list and clears the shared fields for the next call.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.chat.room.bean.TypedGroup;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoomDiscoveryIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public class RoomDiscoveryIQHandler implements VelremexHandler {
	
	private static XMPPConnection connection;
	private static volatile ArrayList<TypedGroup> joinedRooms;
	private static volatile boolean sign = false;
	private static boolean isSuccess = false;
	private static boolean isGetting = false;

	public static void setConnetion(XMPPConnection connection) {
		RoomDiscoveryIQHandler.connection = connection;
	}
	
	/**
	 * Room names and types are paired by index. If either list is null or the sizes differ, the
	 * rooms list stays empty, but sign is still raised, so the waiting caller gets an empty list
	 * rather than a timeout.
	 */
	public static void setJoinedRooms(ArrayList<String> roomname, ArrayList<String> type) {
		joinedRooms = new ArrayList<TypedGroup>();
		
		if (roomname == null || type == null || roomname.size() != type.size()) {
			sign = true;
			return;
		}
		
		for (int i = 0; i < roomname.size(); i++) {
			TypedGroup typedGroup = new TypedGroup();
			typedGroup.groupname = roomname.get(i);
			typedGroup.type = type.get(i);
			joinedRooms.add(typedGroup);
		}
		
		sign = true;
	}

	public static ArrayList<TypedGroup> getJoinedRooms() {
		return getJoinedRooms(connection, SmackConfiguration.getPacketReplyTimeout());
	}

	/**
	 * Returns null when the connection is missing or not authenticated, when sending fails, or
	 * when no reply arrives within time milliseconds. With the default reply timeout, a 5000 ms
	 * limit allows about 17 polls.
	 */
	public static ArrayList<TypedGroup> getJoinedRooms(XMPPConnection connection, int time) {
		
		if (connection == null || !connection.isAuthenticated())
			return null;
		isGetting = true;
		isSuccess = false;
		// Lowers sign before sending so that a flag left over from an earlier reply does not end
		// this wait at once.
		sign = false;
		
		RoomDiscoveryIQ roomDiscoveryIQ = new RoomDiscoveryIQ();
		
		try {
			connection.sendPacket(roomDiscoveryIQ);
		} catch (Exception e) {
			isGetting = false;
			isSuccess = false;
			e.printStackTrace();
			return null;
		}
		
		long startTime = System.currentTimeMillis();
		
		// wait until setJoinedRooms delivers the reply or the timeout expires
		while (!sign) {
			if (System.currentTimeMillis() - startTime > time) {
				sign = false;
				joinedRooms = null;
				isSuccess = false;
				isGetting = false;
				return null;
			}
			
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			
			isGetting = true;
		}
		
		sign = false;
		@SuppressWarnings("unchecked")
		ArrayList<TypedGroup> list = (ArrayList<TypedGroup>) joinedRooms.clone();
		joinedRooms = null;
		isSuccess = true;
		isGetting = false;
				
		return list;
	}
	
	public static boolean isDiscoverySuccess() {
		return isSuccess;
	}
	
	public static boolean isGetting() {
		return isGetting;
	}
	
}
