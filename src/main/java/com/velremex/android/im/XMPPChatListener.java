/*
 * Turns incoming one-to-one XMPP messages and system messages into stored XMPPMessage records,
 * in-app broadcasts and notifications. The text, image and voice handlers each build a
 * PERSONAL_CHAT message for the sending peer and pass it to doWithChatMessage. That method adds
 * the friend's profile, saves the message, broadcasts it, and notifies unless that friend's chat
 * screen is open. System messages go through the anonymous handler passed to the superclass, which
 * picks a path from the parsed subtype.
 */
package com.velremex.android.im;

import android.content.Intent;

import com.velremex.android.AppContext;
import com.velremex.android.api.xmpp.chat.NormalMessageListner;
import com.velremex.android.api.xmpp.chat.VelremexSystemMessageHandler;
import com.velremex.android.api.xmpp.custom.extension.LeaveMessageExtension;
import com.velremex.android.api.xmpp.custom.extension.VelremexActivityPacket;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.chat.PersonalChatActivity;
import com.velremex.bean.Friendly;
import com.velremex.config.VelremexConfig;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.Logger;
import com.velremex.utils.NumberUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;

public class XMPPChatListener extends NormalMessageListner {

	public XMPPChatListener() {
		// The system message handler: dynamic-feed subtypes are stored as DynamicBean, broadcast
		// and notified here, and every other subtype goes to
		// MessageProcessor.processSystemMessage.
		super(null, new VelremexSystemMessageHandler() {

			@Override
			public void systemMessage(Message msg) {
				String str = msg.getBody();
				if (VelremexConfig.DEBUG) {
					Logger.d("系统消息", "dev >> " + str);
				}

				// The body is parsed once only to read its subtype; dynamic subtypes are parsed a
				// second time into a DynamicBean.
				XMPPMessage m = MessageProcessor.parserDetail(str);
				String type = m.getStype();
				// 1100-1106 are dynamic (feed) notifications
				if (type.equals("1100") || type.equals("1101")
						|| type.equals("1102") || type.equals("1103")
						|| type.equals("1104") || type.equals("1105")
						|| type.equals("1106")) {
					// If parserDynamicBean throws JSONException, the trace is printed and nothing
					// is saved, broadcast or notified for that message.
					try {
						DynamicBean bean = MessageProcessor
								.parserDynamicBean(str);
						// The bean is saved before the broadcast and the notification, so a
						// receiver of action_notify_dynamic can already find it in storage.
						MessageDao.defaultDao().saveDynamic(bean);

						Intent intent = new Intent("action_notify_dynamic");
						intent.putExtra("_obj", bean);
						AppContext.getInstance().sendAction(intent);

						NotificationUtils.nofityDynamic("动态消息", "你有新的动态啦", bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MessageProcessor.processSystemMessage(m, true, true);
				}

			}

			@Override
			public void velremexActivity(VelremexActivityPacket extension) {

			}

            @Override
            public void journeyLeaveMessage(LeaveMessageExtension leaveMessage) {

            }


        });
	}

	@Override
	public void handle(String from, String to, String content, long time) {

		// The sender id is read as an int, so it can be compared with the open chat's friend id
		// and used as the message's sender and accepter.
		int numberid = NumberUtils.toInt(from);

		XMPPMessage m = new XMPPMessage();
		m.setContent(content);
		m.setMimeType(XMPPMimeType.TEXT.getType());
		m.setSendStatus(XMPPSendStatus.DONE.getStatus());

		PersonalChatActivity chat = PersonalChatActivity.getChatActivity();
		// If the personal chat with this same peer is on screen, the message is stored as already
		// read; otherwise it is stored as unread.
		if (chat != null && numberid == chat.getFriendly()) {
			m.setReadStatus(XMPPReadStatus.READED.getStatus());
		} else {
			m.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
		}
		m.setType(XMPPType.PERSONAL_CHAT.getType());
		m.setSendTime(DateUtils.toDate(Long.valueOf(time)));
		m.setAccepter(numberid);
		// Accepter and sender both hold the peer's id, not this user's.
		m.setSender(numberid);

		this.doWithChatMessage(m);

	}

	@Override
	public void handleImage(String from, String to, String key, long time) {
		int numberid = NumberUtils.toInt(from);
		XMPPMessage m = new XMPPMessage();
		m.setContent(key);
		m.setMimeType(XMPPMimeType.IMAGE.getType());
		m.setSendStatus(XMPPSendStatus.DONE.getStatus());

		PersonalChatActivity chat = PersonalChatActivity.getChatActivity();

		if (chat != null && numberid == chat.getFriendly()) {
			m.setReadStatus(XMPPReadStatus.READED.getStatus());
		} else {
			m.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
		}

		m.setType(XMPPType.PERSONAL_CHAT.getType());
		m.setSendTime(DateUtils.toDate(Long.valueOf(time)));
		m.setAccepter(numberid);
		m.setSender(numberid);

		this.doWithChatMessage(m);

	}

	@Override
	public void velremexActivity(Message msg) {

	}

	/**
	 * Shared last step for text, image and voice; the null check makes a null message a no-op.
	 */
	private void doWithChatMessage(XMPPMessage msg) {

		if (msg != null) {

			// Fills in the sender's nickname, icon and sex before saving, so the stored record and
			// the broadcast carry the profile.
			Friendly f = ChatUtils.queryFriendly(msg.getSender());
			msg.setSenderName(f.getNickname());
			msg.setSenderIcon(f.getIcon());
			msg.setSenderSex(f.getSex());

			// Saved before the action_person_chat_message broadcast, which carries the message
			// under the key _chat.
			MessageDao.defaultDao().saveChatMessage(msg);

			Intent intent = new Intent();
			intent.setAction("action_person_chat_message");
			intent.putExtra("_chat", msg);

			AppContext.getInstance().sendAction(intent);

			String subject = msg.getContent();
			if (msg.getMimeType() == XMPPMimeType.IMAGE.getType()) {
				subject = "图片";
			} else if (msg.getMimeType() == XMPPMimeType.VOICE.getType()) {
				subject = "语音";
			}

			PersonalChatActivity chat = PersonalChatActivity.getChatActivity();
			// Notifies only when no personal chat is open or the open chat is with another friend;
			// the broadcast above goes out in both cases.
			if (chat == null || msg.getSender() != chat.getFriendly()) {
				NotificationUtils.nofityPersonalChat(msg.getSender(),
						msg.getSenderName(), subject);
			}

		}
	}

	@Override
	public void handleVoice(String from, String to, String key, long duration,
			long time) {

		int numberid = NumberUtils.toInt(from);
		XMPPMessage m = new XMPPMessage();
		// For voice, the key is turned into a URL with ImageUtils.getURLByIconKey before it is
		// stored as content.
		m.setContent(ImageUtils.getURLByIconKey(key));
		m.setMimeType(XMPPMimeType.VOICE.getType());
		m.setSendStatus(XMPPSendStatus.DONE.getStatus());
		m.setDuration((int) duration);
		// Voice is always marked unread, even while that friend's chat is open, unlike text and
		// image.
		m.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
		m.setType(XMPPType.PERSONAL_CHAT.getType());

		m.setSendTime(DateUtils.toDate(Long.valueOf(time)));
		m.setAccepter(numberid);
		m.setSender(numberid);

		this.doWithChatMessage(m);

	}

}
