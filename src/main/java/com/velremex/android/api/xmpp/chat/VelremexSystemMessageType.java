/*
 * Maps PacketExtension classes to system message codes, with a null class standing for a message
 * that has no extensions.
 */
package com.velremex.android.api.xmpp.chat;

import com.velremex.android.api.xmpp.custom.extension.LeaveMessageExtension;
import com.velremex.android.api.xmpp.custom.extension.VelremexActivityPacket;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;

public class VelremexSystemMessageType {

	public static final int SYSTEM_NORMAL = 0;

	public static final int SYSTEM_JOURNEY_LEAVEMESSAGE = 1;

	public static final int SYSTEM_OFFICAL_ACTIVITY = 2;

	/**
	 * HashMap allows a null key, which is used here for the no-extension case.
	 */
	private static Map<Class<? extends PacketExtension>, Integer> sysMsgType = new HashMap<Class<? extends PacketExtension>, Integer>();

	static {
		sysMsgType.put(null, SYSTEM_NORMAL);
		sysMsgType
				.put(LeaveMessageExtension.class, SYSTEM_JOURNEY_LEAVEMESSAGE);
		sysMsgType.put(VelremexActivityPacket.class, SYSTEM_OFFICAL_ACTIVITY);
	}

	/**
	 * Lookup is by exact class, so a subclass of a mapped extension returns null.
	 */
	public static Integer getType(Class<? extends PacketExtension> clz) {
		return sysMsgType.get(clz);
	}
}
