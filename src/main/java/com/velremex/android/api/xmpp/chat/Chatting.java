/*
 * Sends and receives one-to-one chat messages through Smack, with delivery receipts. The
 * constructor stores the connection and the shared MessageReceiptManager in static fields, gives
 * the manager to the listener and starts its checker thread. sendMessage uses those statics, so a
 * Chatting must be built before sendMessage is called. chatListener makes every new chat deliver
 * only to the one NormalMessageListner.
 */
package com.velremex.android.api.xmpp.chat;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class Chatting {

	/**
	 * Static, so sendMessage uses the connection of the most recently built Chatting.
	 */
	private static XMPPConnection connection = null;
	private static MessageReceiptManager receiptManager;

	private NormalMessageListner messageListner;

	/**
	 * 必须的，具体业务逻辑要复写 normalMessageListner
	 * 
	 * @param connection
	 */
	public Chatting(XMPPConnection connection,
			NormalMessageListner messageListner) {
		Chatting.connection = connection;
		receiptManager = MessageReceiptManager.getManager();
		receiptManager.setConnection(connection);
		this.messageListner = messageListner;
		this.messageListner.setReceiptManager(receiptManager);
		receiptManager.start();

	}

	/**
	 * 创建聊天窗口
	 * 
	 * @param openfirenamming
	 *            好友id
	 * @return
	 */
	public Chat createChat(XMPPConnection connection, String openfirenamming) {
		// Uses the connection argument, not the static field.
		return connection.getChatManager().createChat(openfirenamming,
				messageListner);
	}

	public NormalMessageListner getMessageListner() {
		return messageListner;
	}

	/**
	 * 发送聊天信息
	 * 
	 * @param chat
	 * @param message
	 * @return
	 * @throws XMPPException
	 */
	public static boolean sendMessage(Chat chat, Message message)
			throws XMPPException {
		boolean flag = false;
		// 判断当前是否认证用户，还是游客
		if (connection.isAuthenticated()) {
			chat.sendMessage(message);
			// Tracked right after sending, so the receipt timer starts at send time.
			receiptManager.add(message);
			flag = true;
		}
		return flag;
	}

	/**
	 * 新建会话时，用本类的消息监听替换会话原有的监听
	 * 
	 * @param connection
	 */
	public void chatListener(XMPPConnection connection) {
		ChatManager cm = connection.getChatManager();
		cm.addChatListener(new ChatManagerListener() {

			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				Collection<MessageListener> listeners = chat.getListeners();
				// The chat's original listeners are removed so incoming messages reach only
				// messageListner.
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					chat.removeMessageListener((MessageListener) iterator.next());
				}
				chat.addMessageListener(messageListner);

			}
		});

	}

}
