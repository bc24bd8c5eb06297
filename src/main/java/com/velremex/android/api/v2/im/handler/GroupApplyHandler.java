/*
 * Turns group join-application events into reminders, notifications and reload broadcasts. An
 * accepted application triggers a reminder, a system notice about the applicant and an
 * action_reload_permanent_group broadcast. A pending application triggers a reminder and an
 * applying notice carrying the sender's group source and the numeric message id. passby only
 * broadcasts the reload, and a refusal does nothing.
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Intent;

import com.velremex.android.ApplicationContext;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.RemindManager;

public class GroupApplyHandler extends GroupApplyIQHandler {

	private ApplicationContext context;

	public GroupApplyHandler(User user, ApplicationContext context) {
		super(user);
		this.context = context;
	}

	@Override
	public void refused(GroupApplyIQ applyIQ, String messageId, String display, String type) {

	}

	@Override
	public void accepted(GroupApplyIQ applyIQ, String messageId, String display, String type,
			String applicantName) {
		RemindManager.remind(context);
		NotificationUtils.addSystemNoHandleMessage(context, applicantName, display);

		context.sendBroadcast(new Intent("action_reload_permanent_group"));
	}

	@Override
	public void applying(GroupApplyIQ applyIQ, String messageId, String display, String type,
			String applicantName) {
		RemindManager.remind(context);
		// messageId has to be decimal text that fits a long, or Long.parseLong throws
		// NumberFormatException.
		NotificationUtils.addGroupApplying(context, JIDUtils.getSource(applyIQ.getFrom()),
				applicantName, Long.parseLong(messageId), display, type);
	}

	@Override
	public void passby(String groupname) {
		context.sendBroadcast(new Intent("action_reload_permanent_group"));
	}

}
