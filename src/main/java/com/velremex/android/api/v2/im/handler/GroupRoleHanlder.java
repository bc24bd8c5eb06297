/*
 * Reacts to role-grant IQ results for groups, but only a successful member deletion does any work;
 * every other callback just logs. For a deletion it first looks up the removed user and the group
 * in the local DAOs. If the removed user is the logged-in user, it also deletes the linked
 * journey, the group's messages and the group row, and broadcasts each removal. Finally it builds
 * a notice naming who was removed from which group, deletes the member row, and posts the notice
 * through NotificationUtils.addSystemNoHandleMessage.
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.web.local.JourneyDao;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.xmpp.custom.IQ.muc.RoleGrantIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.RoleGrantIQHandler;
import com.velremex.android.common.NotificationUtils;

public final class GroupRoleHanlder extends RoleGrantIQHandler {

	static final String TAG = "GroupRoleHanlder";
	
	private Context mContext;
	
	public  GroupRoleHanlder(Context c) {
		mContext = c;
	}
	
	@Override
	public void deleteMemberSuccess(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
		final String deleteUsername = iq.getReceiver();
		final String uname = IMAuthorizationData.getUsername();
		final String groupname = iq.getGroupid();
		final String journeyid = iq.getJnyid();
		StringBuffer notice = new StringBuffer();
		// Both lookups run before any deletion, so the group's natural name is still readable
		// after the group row is deleted further down.
		VelremexUser user = UserDao.defaultUserDao().queryUser(deleteUsername);
		VelremexGroup group = IMGroupsDao.defaultGroupsDao().queryGroup(groupname, uname);
		/**
		 * 被删除的对象是自己
		 */
		if(deleteUsername.equals(uname)) {
			// Journey removal runs only when the IQ carries a journey id. A non-numeric id throws
			// inside the try and is printed, and the group cleanup below still runs.
			if(!StringUtils.isEmpty(journeyid)) {
				try {
					JourneyDao.defaultJourneyDao().deleteJourney(uname, Long.valueOf(journeyid));
					Intent intent = new Intent("action_delete_journey");
					intent.putExtra("key_journey_id", journeyid);
					intent.putExtra("key_group_name", groupname);
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			IMMessageDao.defaultMessageDao().deleteMessageByGroup(groupname);
			IMGroupsDao.defaultGroupsDao().deleteGroup(groupname, uname);
			Intent intent = new Intent("action_delete_stable_group");
			intent.putExtra("key_group_name", groupname);
			mContext.sendBroadcast(intent);
			notice.append("你");
		} else {
			if(user != null) {
				// The name is the nickname when it is not empty, otherwise the username. An
				// unknown user falls back to the raw receiver name from the IQ.
				notice.append(StringUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
			} else {
				notice.append(deleteUsername);
			}
		}
		notice.append(" 已经被管理员从(");
		// For example, user "u1" with an empty nickname, removed from group "g1" whose natural
		// name is "Hiking", produces "u1 已经被管理员从(Hiking)中删除".
		if(group != null) {
			notice.append(StringUtils.isEmpty(group.getNaturalname()) ? groupname : group.getNaturalname());
		} else {
			notice.append(groupname);
		}
		notice.append(")中删除");
		// The member row is removed in both the self and the other-user case.
		IMGroupsDao.defaultGroupsDao().deleteGroupMember(groupname, deleteUsername);
		NotificationUtils.addSystemNoHandleMessage(mContext, "删除用户", notice.toString());
	}

	@Override
	public void deleteMemberFailed(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

	@Override
	public void permissionRemovedSuccess(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

	@Override
	public void permissionRemovedFailed(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

	@Override
	public void grantOwnerSuccess(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

	@Override
	public void grantOwnerFailed(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

	@Override
	public void grantAccountantSuccess(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

	@Override
	public void grantAccountantFailed(RoleGrantIQ iq) {
		Log.d(TAG, "deleteMemberSuccess()");
	}

}
