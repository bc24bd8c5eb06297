/*
 * Records friend requests as SYSTEM messages in the offline message store and raises a system
 * notification for each. An incoming request is stored unread with subtype "2". An accepted
 * request is stored read with subtype "21" and also triggers a lookup of the new friend.
 * Unsubscribe events only print a separator line.
 */
package com.velremex.android.im;

import com.velremex.android.api.xmpp.user.SubscriptionRequestsHandler;
import com.velremex.android.notify.NotificationUtils;
import com.velremex.component.FriendlyComponent;
import com.velremex.utils.DateUtils;
import com.velremex.utils.NumberUtils;

public class XMPPFriendlyListener extends SubscriptionRequestsHandler {

	@Override
	public void subscribe(String id, long sendtime, String from,
			String description) {
		// Send status stays DOING and sstatus is DONE_STATUS_NEW; sread false matches the unread
		// read status.
		XMPPMessage msg = new XMPPMessage();
		msg.setContent(description);
		msg.setMimeType(XMPPMimeType.TEXT.getType());
		msg.setSendStatus(XMPPSendStatus.DOING.getStatus());
		msg.setReadStatus(XMPPReadStatus.UNREAD.getStatus());
		msg.setType(XMPPType.SYSTEM.getType());

		msg.setSendTime(DateUtils.toDate(sendtime));
		msg.setSender(NumberUtils.toInt(from));
		msg.setSid(NumberUtils.toInt(id));
		msg.setStype("2");
		msg.setSstatus(XMPPMessage.DONE_STATUS_NEW);
		msg.setSread(false);

		MessageDao.defaultDao().saveOfflineMessage(msg);

		NotificationUtils.nofitySystem("好友申请", description);

	}

	/**
	 * Like subscribe, but with subtype "21", read status READED and sread true.
	 */
	@Override
	public void subscribed(String id, long sendtime, String from,
			String description) {

		int friendly = NumberUtils.toInt(from);

		XMPPMessage msg = new XMPPMessage();
		msg.setContent(description);
		msg.setMimeType(XMPPMimeType.TEXT.getType());
		msg.setSendStatus(XMPPSendStatus.DOING.getStatus());
		msg.setReadStatus(XMPPReadStatus.READED.getStatus());
		msg.setType(XMPPType.SYSTEM.getType());

		msg.setSendTime(DateUtils.toDate(sendtime));
		msg.setSender(NumberUtils.toInt(from));
		msg.setSid(NumberUtils.toInt(id));
		msg.setStype("21");
		msg.setSstatus(XMPPMessage.DONE_STATUS_NEW);
		msg.setSread(true);
		MessageDao.defaultDao().saveOfflineMessage(msg);

		NotificationUtils.nofitySystem("同意申请", description);
		
		// Queries the accepted friend's profile by numeric id, with a null second argument.
		FriendlyComponent.defaultComponent().qureyFriendly(friendly, null);

	}

	@Override
	public void unsubscribed(String id, long sendtime,
			String from, String description) {

		System.out.println("----------");
	}

}
