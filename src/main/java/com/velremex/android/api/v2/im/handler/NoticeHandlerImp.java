/*
 * Handles notice IQs. It plays a reminder, parses the IQ's XML back into an XMPPNotice with
 * MessageParser.NoticeParse and, when parsing yields a bean, adds a notice notification labelled
 * with the IQ's natural name.
 */
package com.velremex.android.api.v2.im.handler;

import android.app.Application;

import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.NoticeHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.MessageParser;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.RemindManager;

public class NoticeHandlerImp extends NoticeHandler {
private Application context;
	
	public NoticeHandlerImp(User u, Application c) {
		super(u);
		this.context = c;
	}
	
	@Override
	public void notice(NoticeIQ iq,String messageid) {
		RemindManager.remind(context);
		XMPPNotice noticebean =  MessageParser.NoticeParse(iq.toXML());
		// The reminder has already fired even when parsing returns null and no notification is
		// added.
		if(noticebean !=null){
			NotificationUtils.addNoticeNotification(context,iq.getNaturalname(),noticebean);
		}
		
	}
}
