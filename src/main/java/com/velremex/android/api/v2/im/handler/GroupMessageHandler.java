/*
 * Hands incoming group-room text and image messages to VelremexUtils.handleGroupChatMsg, together
 * with the stored ApplicationContext and the raw Smack Message. The final argument is false for
 * text and true for images, and that flag is the only difference between the two paths.
 */
package com.velremex.android.api.v2.im.handler;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.common.VelremexUtils;
import com.umeng.common.Log;

import org.jivesoftware.smack.packet.Message;

public class GroupMessageHandler extends RoomMessageHandler {
	
	static final String TAG = "GroupMessageHandler";
	
	private ApplicationContext context;

	public GroupMessageHandler(User currentUser, ApplicationContext c) {
		super(currentUser);
		this.context = c;
	}

	@Override
	public void receiveText(XMPPMessage message, Message msg) {
		Log.d(TAG, "jdoe : GroupMessageHandler()");
		VelremexUtils.handleGroupChatMsg(message, context, msg, false);
	}

	@Override
	public void receiveImage(XMPPMessage message, Message msg) {
		Log.d(TAG, "jdoe : GroupMessageHandler()");
		VelremexUtils.handleGroupChatMsg(message, context, msg, true);
	}

}
