/*
 * Turns group-invitation IQ callbacks into app-side effects: a reminder, a system notification and
 * a broadcast of "action_reload_permanent_group" so group lists reload. Each callback does a
 * different subset of these. The Application given to the constructor is used as the context for
 * all of them.
 */
package com.velremex.android.api.v2.im.handler;

import android.app.Application;
import android.content.Intent;

import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.RemindManager;

public class GroupInviteHandler extends GroupInviteIQHandler {

	private Application context;

	public GroupInviteHandler(User u, Application c) {
		super(u);
		this.context = c;
	}

	@Override
	public void agree(GroupInviteIQ iq, String inviterNickname,
			String natualname) {
		// On agreement, the reminder comes first, then a system message whose body is the inviter
		// nickname, then the reload broadcast.
		RemindManager.remind(context);
		NotificationUtils.addSystemNoHandleMessage(context, "系统消息",
				inviterNickname);
		context.sendBroadcast(new Intent(
				"action_reload_permanent_group"));
	}

	@Override
	public void inviting(GroupInviteIQ sources, String roomNickname,
			String roomNaturanl, String jnynaturalname, String identity) {
		RemindManager.remind(context);
		// The inviter id and jnynaturalname must be numeric strings, or Long.parseLong and
		// Long.valueOf throw NumberFormatException. roomNickname must be non-null, and an empty
		// one is replaced by the default system-message title.
		NotificationUtils.addSystemNotification(context,
				Long.parseLong(sources.getInviter()), roomNickname.isEmpty() ? "系统消息"
						: roomNickname, roomNaturanl,
				Long.valueOf(jnynaturalname), identity);
	}

	@Override
	public void agreed(GroupInviteIQ sources) {
		// An agreed invitation only triggers the group reload, with no reminder or notification.
		context.sendBroadcast(new Intent("action_reload_permanent_group"));
	}
}
