/*
 * Handles an incoming notice IQ. Error replies go to the user's error handler; normal notices are
 * stored as messages and passed, with their stored id, to the subclass's notice method.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPMessage;
import com.velremex.android.api.xmpp.XMPPMessageUtils;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorType;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;

/**
 * 群组通知处理
 *
 */
public abstract class NoticeHandler implements VelremexHandler {

	private User user;
	private XMPPBaseDataProvider dataProvider;
	

	public NoticeHandler(User user) {
		this.user = user;
		dataProvider=user.getDataProvider();
	}
	
	public void handle(NoticeIQ noticeIQ) {
		// An error is reported only when sender and recipient share a bare JID. In every error
		// case the notice is dropped.
		if(noticeIQ.getError()!=null){
			if(JIDUtils.genBareJID(noticeIQ.getFrom()).equals(JIDUtils.genBareJID(noticeIQ.getTo()))){
				this.user.getErrorPacketHandler().handle(noticeIQ.getPacketID(), ErrorType.NOTICE);
			}
			return;
		}
		// Before saving, the sender is rewritten to the group JID with the original sender's name
		// as resource, so the stored message is filed under the group.
		String jid= JIDUtils.genGroupId(noticeIQ.getGroupid());
		jid=jid+"/"+JIDUtils.getName(noticeIQ.getFrom());
		noticeIQ.setFrom(jid);
		XMPPMessage msg=dataProvider.save(noticeIQ, "1000", false);
		String messageid=XMPPMessageUtils.parserMessageId(msg);
		notice(noticeIQ,messageid);
	}

	public abstract void notice(NoticeIQ noticeIQ, String messageid);

}
