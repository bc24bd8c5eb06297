/*
 * Reacts to incoming one-to-one chat messages. Text and image messages from a participant equal to
 * Message_Chat_Person.withId are rebroadcast with the message bean attached. Any other sender
 * triggers a reminder, a broadcast to reload message statistics and a chat notification. The
 * notification title falls back from the friend remark, to the stored user's nickname, to the raw
 * username. Group text messages are passed to VelremexUtils.handleGroupChatMsg with false as the
 * last argument.
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Intent;
import android.util.Log;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.chat.NormalMessageListner;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorPacketHandler;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.RemindManager;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.message.Message_Chat_Person;

import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

public class TextMessageHandler extends NormalMessageListner {
	static final String TAG = "TextMessageHandler";
	/**
	 * Application context used to send the broadcasts, trigger the reminder and post the
	 * notification.
	 */
	private ApplicationContext context;

	public TextMessageHandler(XMPPBaseDataProvider dataProvider, ErrorPacketHandler errorPacketHandler,
			ApplicationContext context) {
		super(dataProvider, errorPacketHandler);
		this.context = context;
	}

	@Override
	public void groupMessageHandle(XMPPMessage bean, Message msg) {
		VelremexUtils.handleGroupChatMsg(bean, context, msg, false);
	}

	/**
	 * The participant's JID is reduced to a name with JIDUtils.getName; an empty name ends the
	 * call with no broadcast and no notification.
	 */
	@Override
	public void handle(XMPPMessage bean, Chat chat, Message msg) {

		String username = JIDUtils.getName(chat.getParticipant());

		if (StringUtils.isEmpty(username)) {
			return;
		}

		// 如果正在个人聊天页面，发出广播进行监听
		if (username.equals(Message_Chat_Person.withId)) {
			Log.d(TAG, "tester : 个人聊天 : handle () 正在聊天界面 ");

			Intent intent = new Intent("action_recevice_pserson_message");
			intent.putExtra("key_xmpp_message_bean", bean);
			context.sendBroadcast(intent);
		} else {

			// Runs only for a sender that is not the current chat partner: it reminds, then
			// broadcasts action_reload_message_statistics with no extras, and only then resolves
			// the name and notifies.
			RemindManager.remind(context);

			Intent intent = new Intent("action_reload_message_statistics");
			context.sendBroadcast(intent);

			// The friend lookup is scoped to the logged-in account by IMFriendsDao, so a remark
			// set by another account is never used.
			Friendly friendly = null;
			IMFriendsDao imf = IMFriendsDao.defaultFriendsDao();
			friendly = imf.queryFriendly(username);
			String nickName = null;
			if (friendly != null) {
				nickName = friendly.getRemark();
			}

			if (StringUtils.isEmpty(nickName)) {
				VelremexUser user = UserDao.defaultUserDao().queryUser(username);
				if (user != null) {
					nickName = user.getNickname();
				}
			}

			// Example: with no friend row and no user row, the title is the username itself.
			// Long.parseLong below requires the username to be a decimal number; otherwise it
			// throws NumberFormatException and no notification is added.
			if (StringUtils.isEmpty(nickName)) {
				nickName = username;
			}
			// 添加通知消息
			NotificationUtils.addChatNotification(context, Long.parseLong(username), nickName, msg.getBody());
		}
	}

	/**
	 * Follows the same flow as handle, but key and data are not read here, and the notification
	 * shows a fixed placeholder text instead of a message body.
	 */
	@Override
	public void handleImage(XMPPMessage bean, Chat chat, String key, byte[] data) {
		String username = JIDUtils.getName(chat.getParticipant());

		if (StringUtils.isEmpty(username)) {
			return;
		}

		// 如果正在个人聊天页面，发出广播进行监听
		if (username.equals(Message_Chat_Person.withId)) {
			Log.d(TAG, "tester : 个人聊天 : handle () 正在聊天界面 ");

			Intent intent = new Intent("action_recevice_pserson_message");
			intent.putExtra("key_xmpp_message_bean", bean);
			context.sendBroadcast(intent);
		} else {

			RemindManager.remind(context);

			Intent intent = new Intent("action_reload_message_statistics");
			context.sendBroadcast(intent);

			Friendly friendly = null;
			IMFriendsDao imf = IMFriendsDao.defaultFriendsDao();
			friendly = imf.queryFriendly(username);
			String nickName = null;
			if (friendly != null) {
				nickName = friendly.getRemark();
			}

			if (StringUtils.isEmpty(nickName)) {
				VelremexUser user = UserDao.defaultUserDao().queryUser(username);
				if (user != null) {
					nickName = user.getNickname();
				}
			}

			if (StringUtils.isEmpty(nickName)) {
				nickName = username;
			}
			// 添加通知消息
			NotificationUtils.addChatNotification(context, Long.parseLong(username), nickName,"[图片]");
		}
	
	}

	@Override
	public void groupImageMessageHandle(XMPPMessage bean, Map<String, Object> imagePacket) {
	}
}
