/*
 * Routes messages from system accounts to one of three abstract callbacks, chosen by the class of
 * the message's first extension. handle looks that class up in VelremexSystemMessageType. No
 * extension maps to a plain system message, a leave-message or activity extension to its own typed
 * callback, and any other class is logged as unknown.
 */
package com.velremex.android.api.xmpp.chat;

import com.velremex.android.api.xmpp.custom.extension.LeaveMessageExtension;
import com.velremex.android.api.xmpp.custom.extension.VelremexActivityPacket;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

import java.util.Collection;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public abstract class VelremexSystemMessageHandler implements VelremexHandler {

	protected final void handle(Message message) {
		PacketExtension packetExtension = null;
		Class<? extends PacketExtension> clzz = null;
		Collection<PacketExtension> extensions = message.getExtensions();
		// Only the first extension is considered; with none, clzz stays null, which getType maps
		// to SYSTEM_NORMAL.
		if (!extensions.isEmpty()) {
			packetExtension = extensions.iterator().next();
			clzz = packetExtension.getClass();
		}
		
		Integer msgType = null;
		// Null means the extension class has no entry in the map.
		if ((msgType = VelremexSystemMessageType.getType(clzz)) == null) {
			LogAdapter.error("unknow extension type");
		} else {
			shunting(msgType, message,packetExtension);
		}
	}

	/**
	 * The casts rely on VelremexSystemMessageType mapping each code to exactly that extension
	 * class.
	 */
	private void shunting(Integer msgType, Message message,PacketExtension extension) {
		// msgType is never null here, so unboxing it for the switch cannot fail.
		switch (msgType) {
		case VelremexSystemMessageType.SYSTEM_JOURNEY_LEAVEMESSAGE:
			//行程大杂烩
			journeyLeaveMessage((LeaveMessageExtension)extension);
			break;
		case VelremexSystemMessageType.SYSTEM_NORMAL:
			//普通消息
			systemMessage(message);
			break;
		case VelremexSystemMessageType.SYSTEM_OFFICAL_ACTIVITY:
			//官方活动
			velremexActivity((VelremexActivityPacket)extension);
			break;
		default:
			break;
		}
	}
	
	public abstract void systemMessage(Message message);

	public abstract void velremexActivity(VelremexActivityPacket extension);

	public abstract void journeyLeaveMessage(LeaveMessageExtension extension);
}
