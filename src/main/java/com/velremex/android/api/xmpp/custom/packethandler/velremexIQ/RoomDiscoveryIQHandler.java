/*
 * Fetches the names of rooms the user has joined by sending a RoomDiscoveryIQ over a shared static
 * connection and reading room names from the reply. setConnetion must be called before
 * getJoinedRooms.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ;

import com.velremex.android.api.xmpp.custom.IQ.muc.RoomDiscoveryIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.util.SynchronizedPacketSender;

import java.util.ArrayList;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class RoomDiscoveryIQHandler implements VelremexHandler{

	private static XMPPConnection connection;
	
	public static void setConnetion(XMPPConnection conn){
		connection = conn;
	}
	
	public static ArrayList<String> getJoinedRooms(){
		ArrayList<String> answer = null;
		RoomDiscoveryIQ giq = null;
		try {
			giq = SynchronizedPacketSender.getSender(
					connection).send(new RoomDiscoveryIQ(),null);
			answer = giq.getRoomname();
		} catch (XMPPException e) {
			// On XMPPException the error is logged and null is returned, so callers must handle a
			// null list.
			LogAdapter.error(e,"");
		}
		return answer;
	}
	
}
