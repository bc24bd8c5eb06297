package com.velremex.android.api.xmpp.chat;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorPacketHandler;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorType;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.init.XMPPClientConstant;
import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.api.xmpp.util.MessageOper;

import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.Base64;

/**
 * 普通消息处理抽象类. Built with a system-message handler, it passes the fields of each message
 * (handle, handleImage, handleVoice, velremexActivity); built with a data provider, it also stores
 * each text or image message as received and passes the stored message on.
 */
public abstract class NormalMessageListner implements MessageListener,
		VelremexHandler {

	private MessageReceiptManager receiptManager;

	private ErrorPacketHandler errorPacketHandler;

	private VelremexSystemMessageHandler systemMessageHandler;

	private XMPPBaseDataProvider dataProvider;

	public NormalMessageListner(ErrorPacketHandler errorPacketHandler,
			VelremexSystemMessageHandler systemMessageHandler) {
		this.errorPacketHandler = errorPacketHandler;
		this.systemMessageHandler = systemMessageHandler;
	}

	public NormalMessageListner(XMPPBaseDataProvider dataProvider, ErrorPacketHandler errorPacketHandler) {
		this.dataProvider = dataProvider;
		this.errorPacketHandler = errorPacketHandler;
	}

	public void setReceiptManager(MessageReceiptManager receiptManager) {
		this.receiptManager = receiptManager;
	}

	@Override
	public void processMessage(Chat chat, Message msg) {
		/**
		 * 对于先自己发送公开信息后加群消息的错误暂未处理
		 */
		if (Message.Type.error == msg.getType() || msg.getError() != null) {
			// Only an error whose sender and recipient share a bare JID goes to
			// errorPacketHandler, keyed by packet ID. All other errors are dropped.
			if (JIDUtils.genBareJID(msg.getFrom()).equals(
					JIDUtils.genBareJID(msg.getTo()))) {
				// 可能是错误的群消息
				errorPacketHandler.handle(msg.getPacketID(),
						ErrorType.GROUPINVITE);
			}
			return;
		}
		VelremexMessageType type = MessageOper.getMsgType(msg);
		// Special accounts are routed before the type check, so they reach systemMessageHandler
		// even when the type is null. Without that handler they are read as other messages.
		if (systemMessageHandler != null && XMPPClientConstant.specialAccount.contains(msg.getFrom().intern())) {
			systemMessageHandler.handle(msg);
			return;
		}
		String from = JIDUtils.getName(msg.getFrom());
		String to = JIDUtils.getName(msg.getTo());
		String content = msg.getBody();
		// The sendtime property must be a decimal string. Otherwise it is null, and text, image
		// and voice messages are dropped without a receipt.
		Long sendtime = parseLong(msg.getProperty("sendtime"));

		if (type == null) {
			return;
		}

		switch (type) {
		case text:
			if (sendtime == null) {
				break;
			}
			// 发送消息回执
			receiptManager.sendReceipt(msg);
			handle(from, to, content, sendtime);
			received(chat, msg, null);
			break;
		case image:
			Map<String, Object> imagePacket = MessageOper
					.getMultipartPacket(msg);
			if (sendtime == null || imagePacket == null) {
				break;
			}
			receiptManager.sendReceipt(msg);
			// The image key is handed to handleImage as its content argument.
			String key = (String) imagePacket.get("key");
			handleImage(from, to, key, sendtime);
			received(chat, msg, imagePacket);
			break;
		case voice:
			Map<String, Object> voicePacket = MessageOper
					.getMultipartPacket(msg);
			if (sendtime == null || voicePacket == null) {
				break;
			}
			// The voice length must also be a decimal string in the multipart parameters, or the
			// message is dropped unacknowledged.
			Long _length = parseLong(voicePacket.get("length"));
			if (_length == null) {
				break;
			}
			// 发送消息回执
			receiptManager.sendReceipt(msg);
			String _key = (String) voicePacket.get("key");
			handleVoice(from, to, _key, _length, sendtime);
			break;
		case activity:
			// 官方活动不需要回执
			velremexActivity(msg);
			break;
		// An incoming receipt clears our own pending entry, keyed by the packet ID the peer echoed
		// back.
		case receipt:
			Map<String, Object> receiptsPacket = MessageOper
					.getMultipartPacket(msg);
			if (receiptsPacket == null) {
				break;
			}
			Object receiptKey = receiptsPacket.get("key");
			if (receiptKey instanceof String) {
				receiptManager.receipted((String) receiptKey);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Accepts only String values. "42" gives 42L, while the Integer 42, "4x" or null give null.
	 */
	private static Long parseLong(Object value) {
		if (!(value instanceof String)) {
			return null;
		}
		try {
			return Long.valueOf((String) value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Stores the message as received when there is a data provider: "2010" text, "2011" image,
	 * "2110" and "2111" when it comes from a group. The stored message goes to the group hooks for
	 * a group, otherwise to handle or handleImage (with the key and the decoded thumbnail).
	 */
	private void received(Chat chat, Message msg, Map<String, Object> imagePacket) {
		if (dataProvider == null) {
			return;
		}
		boolean group = JIDUtils.isGroup(msg.getFrom());
		String type = (group ? "21" : "20") + (imagePacket == null ? "10" : "11");
		XMPPMessage bean = dataProvider.save(msg, type, false);
		if (group) {
			if (imagePacket == null) {
				groupMessageHandle(bean, msg);
			} else {
				groupImageMessageHandle(bean, imagePacket);
			}
		} else if (imagePacket == null) {
			handle(bean, chat, msg);
		} else {
			String data = (String) imagePacket.get("data");
			handleImage(bean, chat, (String) imagePacket.get("key"), data == null ? null : Base64.decode(data));
		}
	}

	/**
	 * 解析普通文本消息
	 * @param from
	 *            消息发送者
	 * @param to
	 *            消息接收者
	 * @param content
	 *            内容
	 * @param sendtime
	 *            消息发送时间
	 */
	public void handle(String from, String to, String content,
			long sendtime) {}

	/**
	 * 解析图片消息
	 * @param from
	 *            消息发送者
	 * @param to
	 *            消息接收者
	 * @param content
	 *            内容
	 * @param sendtime
	 */
	public void handleImage(String from, String to, String content,
			long sendtime) {}

	/**
	 * 解析音频消息
	 * @param from
	 *            消息发送者
	 * @param to
	 *            消息接收者
	 * @param contentKey
	 *            内容key
	 * @param contnentLength
	 * @param sendtime
	 */
	public void handleVoice(String from, String to,
			String contentKey, long contnentLength, long sendtime) {}

	/**
	 * 图享活动
	 * 
	 * @param message
	 */
	public void velremexActivity(Message message) {}

	/**
	 * A stored text message from a user.
	 */
	public void handle(XMPPMessage bean, Chat chat, Message msg) {}

	/**
	 * A stored image message from a user, with the image key and thumbnail (null if none came).
	 */
	public void handleImage(XMPPMessage bean, Chat chat, String key, byte[] data) {}

	public void groupMessageHandle(XMPPMessage bean, Message msg) {}

	public void groupImageMessageHandle(XMPPMessage bean, Map<String, Object> imagePacket) {}
}
