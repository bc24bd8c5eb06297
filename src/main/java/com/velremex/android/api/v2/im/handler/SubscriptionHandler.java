/*
 * Handles friend subscription presences and tracks which users are online. Requests and replies
 * play a reminder and post system notifications, and an accepted subscription also reloads the
 * friend list. available and unavailable update a static username map shared by all instances,
 * read through getUserState, and broadcast "action_friendly_state_change" after each change.
 * Constructing an instance clears that map, and group presences are ignored.
 */
package com.velremex.android.api.v2.im.handler;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.xmpp.user.SubscriptionRequestsHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.common.NotificationUtils;
import com.velremex.android.common.RemindManager;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Presence;

public final class SubscriptionHandler extends SubscriptionRequestsHandler {

	static final String TAG = "SubscriptionHandler";
	
	/**
	 * Online users map to 1, and a user with no entry counts as not online.
	 */
	private static HashMap<String, Integer> OnlineUserMap = new HashMap<String, Integer>();
	
	private Application context;

	public SubscriptionHandler(User u,Application c) {
		super(u);
		this.context = c;
		reset();
	}
	
	public static void reset() {
		OnlineUserMap.clear();
	}
	
	/**
	 * For example, after available for user "42", getUserState("42") returns 1. After unavailable
	 * for that user it returns -1, as it does for any name never seen.
	 */
	public static int getUserState(String uname) {
		Integer state = OnlineUserMap.get(uname);
		return state != null ? state : -1;
	}

	@Override
	public void subscribe(Presence presence, String inviterNickname,String natualname, String jnynaturalname) {
		RemindManager.remind(context);
		// The sender's JID name and natualname must both be numeric, or Long.valueOf throws
		// NumberFormatException before any notification is added.
		long userid = Long.valueOf(JIDUtils.getName(presence.getFrom()));
		// An empty inviterNickname is replaced by the default system-message title, and the
		// notification is typed GlobalConstants.TYPE_SYSTEM_PERSON.
		NotificationUtils.addSystemNotification(context, userid, 
				inviterNickname.isEmpty() ? "系统消息" : inviterNickname,
				jnynaturalname, Long.valueOf(natualname),GlobalConstants.TYPE_SYSTEM_PERSON);
	}

	@Override
	public void subscribed(Presence presence, String inviterNickname,
			String natualname, String jnynaturalname) {
		RemindManager.remind(context);
		NotificationUtils.addSystemNoHandleMessage(context, "系统消息",
				jnynaturalname);
		context.sendBroadcast(new Intent("action_reload_friend_list"));
	}

	@Override
	public void unsubscribed(Presence presence, String inviterNickname,
			String natualname, String jnynaturalname) {
		RemindManager.remind(context);
		NotificationUtils.addSystemNoHandleMessage(context, "系统消息",
				jnynaturalname);
	}

	@Override
	public void available(Presence presence) {
		if(presence != null) {
			String username = JIDUtils.getName(presence.getFrom());
			// Presences without a usable name are skipped, so no blank key is stored and no
			// broadcast is sent.
			if(!StringUtils.isEmpty(username)) {
				Log.d(TAG, "jdoe : " + username + "在线");
				OnlineUserMap.put(username, 1);
				context.sendBroadcast(new Intent("action_friendly_state_change"));
			}
		}
	}

	@Override
	public void unavailable(Presence presence) {
		if(presence != null) {
			String username = JIDUtils.getName(presence.getFrom());
			if(!StringUtils.isEmpty(username)) {
				Log.d(TAG, "jdoe : " + username + "离线");
				// The entry is removed rather than set to another value, which is why getUserState
				// then reports -1.
				OnlineUserMap.remove(username);
				context.sendBroadcast(new Intent("action_friendly_state_change"));
			}
		}
	}

	@Override
	public void groupAvailable(Presence presence) {
	}

	@Override
	public void groupUnavailable(Presence presence) {
	}
}
