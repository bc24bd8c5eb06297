/*
 * Reports group-message receipt as on in general, and for a single group reads a boolean
 * preference keyed by the logged-in username, a dash and the group id, for example u1-g7.
 */
package com.velremex.android.api.v2.im.handler;

import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.xmpp.init.CommonSettings;

public class GroupChatSettings implements CommonSettings {

	public static boolean isRecive(String groupId) {
		String key = IMAuthorizationData.getLoginInfo().getUsername() + "-" + groupId;
		return VelremexPreferences.getPreferences().getBoolean(key);
	}

	@Override
	public boolean receiveGroupMessage() {
		return true;
	}

	@Override
	public boolean receiveGroupMessage(String groupid) {
		return isRecive(groupid);
	}
}
