/*
 * Handles notice IQs for a user by printing the sender's natural name and the notice content to
 * standard output.
 */
package com.velremex.android.api.xmpp.test.msg;

import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.NoticeHandler;
import com.velremex.android.api.xmpp.user.User;

public class NoticeHanlderImpl extends NoticeHandler{

	public NoticeHanlderImpl(User user) {
		super(user);
	}

	@Override
	public void notice(NoticeIQ iq, String messageid) {
		// The messageid argument is not used. Only the IQ's natural name and content appear in the
		// output.
		System.out.println("来自"+iq.getNaturalname()+"的行程公告:"+iq.getContent());
	}
	
}
