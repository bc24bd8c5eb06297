/*
 * Turns incoming group-room text, image and voice messages into GROUP_CHAT XMPPMessage records.
 * Each handler reads the group's stored config: 4 drops the message, 1 allows a notification, and
 * any other value stores it without notifying. doWithChatMessage adds group and member details,
 * saves, broadcasts action_group_chat_message, and notifies only when allowed and that group's
 * chat is not on screen.
 */
package com.velremex.android.im;

import android.content.Intent;

import com.velremex.android.AppContext;
import com.velremex.android.api.xmpp.chat.room.RoomMessageHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.DateUtils;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;

public final class XMPPGroupChatListener extends RoomMessageHandler {

	public XMPPGroupChatListener(User user) {
		super(user);
	}

	/**
	 * Uses 1 (show notifications) when no preferences object is available.
	 */
	private int getGroupConfig(int groupid) {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		return pf != null ? pf.getGroupConfig(groupid) : 1;
	}

	@Override
	public void receiveText(String groupid, String memberid, String content,
			long time) {
		boolean show = true;

		int numberid = NumberUtils.toInt(memberid);
		int gid = NumberUtils.toInt(groupid);

		// Example: config 1 gives show=true and the message is stored and notified; config 2 gives
		// show=false but it is still stored and broadcast; config 4 skips it entirely.
		int config = getGroupConfig(gid);
		if (config == 1) {
			show = true;
		} else {
			show = false;
		}
		if (config != 4) {
			XMPPMessage m = new XMPPMessage();
			m.setContent(content);
			m.setMimeType(XMPPMimeType.TEXT.getType());
			m.setSendStatus(XMPPSendStatus.DONE.getStatus());

			GroupChatActivity chat = GroupChatActivity.getGroupChat();
			// A message is stored as read only when the open group chat's id matches this group.
			if (chat != null && gid == chat.getGroupname()) {
				m.setReadStatus(XMPPReadStatus.READED.getStatus());
			} else {
				m.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
			}
			m.setType(XMPPType.GROUP_CHAT.getType());
			m.setSendTime(DateUtils.toDate(Long.valueOf(time)));

			m.setAccepter(gid);
			m.setSender(numberid);

			this.doWithChatMessage(groupid, m, show);
		}

	}

	@Override
	public void receiveImage(String groupid, String memberid, String key,
			long time) {
		boolean show = true;
		int numberid = NumberUtils.toInt(memberid);
		int gid = NumberUtils.toInt(groupid);

		int config = getGroupConfig(gid);
		if (config == 1) {
			show = true;
		} else {
			show = false;
		}
		if (config != 4) {
			XMPPMessage m = new XMPPMessage();
			m.setContent(key);
			m.setMimeType(XMPPMimeType.IMAGE.getType());
			m.setSendStatus(XMPPSendStatus.DONE.getStatus());

			GroupChatActivity chat = GroupChatActivity.getGroupChat();
			if (chat != null && gid == chat.getGroupname()) {
				m.setReadStatus(XMPPReadStatus.READED.getStatus());
			} else {
				m.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
			}
			m.setType(XMPPType.GROUP_CHAT.getType());
			m.setSendTime(DateUtils.toDate(Long.valueOf(time)));

			m.setAccepter(gid);
			m.setSender(numberid);

			this.doWithChatMessage(groupid, m, show);
		}
	}

	@Override
	public void receiveVoice(String groupid, String memberid, String key,
			long duration, long time) {
		boolean show = true;
		int numberid = NumberUtils.toInt(memberid);
		int gid = NumberUtils.toInt(groupid);

		int config = getGroupConfig(gid);
		if (config == 1) {
			show = true;
		} else {
			show = false;
		}
		if (config != 4) {
			XMPPMessage m = new XMPPMessage();
			// The voice key is turned into a URL; voice is always stored unread, even while the
			// group's chat is open.
			m.setContent(ImageUtils.getURLByIconKey(key));
			m.setMimeType(XMPPMimeType.VOICE.getType());
			m.setSendStatus(XMPPSendStatus.DONE.getStatus());
			m.setDuration((int) duration);
			m.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
			m.setType(XMPPType.GROUP_CHAT.getType());
			m.setSendTime(DateUtils.toDate(Long.valueOf(time)));

			m.setAccepter(gid);
			m.setSender(numberid);

			this.doWithChatMessage(groupid, m, show);

		}

	}

	/**
	 * Group name and icon fill the accepter fields, and the member's name and icon fill the sender
	 * fields, before saving.
	 */
	private void doWithChatMessage(String groupid, XMPPMessage msg,
			boolean notify) {

		if (msg != null) {

			VelremexGroup info = ChatUtils.getVelremexGroup(groupid);
			msg.setAccepterName(info.getNickname());
			msg.setAccepterIcon(info.getIcon());

			// The member is looked up by group id and the sender id converted back to a string.
			VelremexGroupMember member = ChatUtils.getVelremexGroupMember(
					groupid, String.valueOf(msg.getSender()));
			msg.setSenderIcon(member.getIcon());
			msg.setSenderName(member.getNickname());

			MessageDao.defaultDao().saveChatMessage(msg);

			Intent intent = new Intent();
			intent.setAction("action_group_chat_message");
			intent.putExtra("_chat", msg);

			AppContext.getInstance().sendAction(intent);

			String subject = msg.getContent();
			if (msg.getMimeType() == XMPPMimeType.IMAGE.getType()) {
				subject = "图片";
			} else if (msg.getMimeType() == XMPPMimeType.VOICE.getType()) {
				subject = "语音";
			}

			GroupChatActivity chat = GroupChatActivity.getGroupChat();
			// Notifies only when notify is true and either no group chat is open or the open one
			// is a different group.
			if (notify
					&& (chat == null || chat != null
							&& msg.getAccepter() != chat.getGroupname())) {
				NotificationUtils.nofityGroupChat(msg.getAccepter(),
						msg.getAccepterName(), subject);
			}
		}
	}
}
