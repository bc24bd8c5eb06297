/*
 * Handles results of destroying or leaving a group by removing local journey, group and message
 * data, posting a system notice and broadcasting the change. success handles a dissolved journey
 * identified by jnyid, or, when jnyid is empty, a dissolved fixed group identified by groupid.
 * quitSuccess handles a departure. When the sender is the logged-in user, local data is dropped
 * and a broadcast sent. Otherwise a notice is posted, and for a fixed group the member's row is
 * also removed. failed does nothing, and quitFailed posts a failure notice.
 */
package com.velremex.android.api.v2.im.handler;

import android.content.Context;
import android.content.Intent;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.web.local.JourneyDao;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupDestoryIQHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.common.NotificationUtils;

public final class GroupDeleteHandler extends GroupDestoryIQHandler {

	private Context mContext;

	public GroupDeleteHandler(User user, Context context) {
		super(user);
		mContext = context;
	}

	@Override
	public void success(GroupDestoryIQ destoryIQ) {
		VelremexUser user = null;
		String uname = IMAuthorizationData.getUsername();
		StringBuffer notice = new StringBuffer();
		String jnyid = destoryIQ.getJnyid();
		String groupid = destoryIQ.getGroupid();

		// jnyid wins; groupid is read only when jnyid is empty, and nothing happens when both are
		// empty.
		if (!StringUtils.isEmpty(jnyid)) {
			JourneyDao dao = JourneyDao.defaultJourneyDao();
			Journey journey = dao.queryJourney(uname, jnyid);
			// An unknown journey skips everything: no deletion, notice or broadcast.
			if (journey != null) {
				String admin = journey.getOrganizer();
				if (!StringUtils.isEmpty(admin)) {
					user = UserDao.defaultUserDao().queryUser(admin);
				}

				// (行程) 已经被(组织者)解散
				dao.deleteJourney(uname, journey.getId());
				IMGroupsDao.defaultGroupsDao().deleteGroup(journey.getGroupname(), uname);
				IMMessageDao.defaultMessageDao().deleteMessageByGroup(journey.getGroupname());
				notice.append("(");
				notice.append(journey.getTitle());
				notice.append(") 已经被");
				// With no stored organizer, the notice leaves out the name in parentheses.
				if (user != null) {
					notice.append("(");
					notice.append(StringUtils.isEmpty(user.getNickname()) ? user.getUsername()
							: user.getNickname());
					notice.append(")解散");
				} else {
					notice.append("解散");
				}
				NotificationUtils.addSystemNoHandleMessage(mContext, "解散行程", notice.toString());
				Intent intent = new Intent("action_delete_journey");
				intent.putExtra("key_journey_id", jnyid);
				intent.putExtra("key_group_name", journey.getGroupname());
				mContext.sendBroadcast(intent);
			}
		} else if (!StringUtils.isEmpty(groupid)) {
			IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
			VelremexGroup group = dao.queryGroup(groupid, uname);
			String from = JIDUtils.getName(destoryIQ.getFrom());
			if(!StringUtils.isEmpty(from)){
				user = UserDao.defaultUserDao().queryUser(from);
			}
			// The notice shows the group's natural name when set, and otherwise the raw group id;
			// an unstored group also falls back to the id.
			if (group != null) {
				notice.append("(");
				notice.append(StringUtils.isEmpty(group.getNaturalname()) ? groupid : group.getNaturalname());
				notice.append(")");
			} else {
				notice.append("(");
				notice.append(groupid);
				notice.append(")");
			}
			notice.append("已经被");
			if (user != null) {
				notice.append("(");
				notice.append(StringUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
				notice.append(")");
			}
			notice.append("解散");
			// Unlike the journey branch, deletion, notice and broadcast run even when the group is
			// not stored locally.
			dao.deleteGroup(groupid, uname);
			IMMessageDao.defaultMessageDao().deleteMessageByGroup(groupid);
			NotificationUtils.addSystemNoHandleMessage(mContext, "解散群", notice.toString());
			Intent intent = new Intent("action_delete_stable_group");
			intent.putExtra("key_group_name", groupid);
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void failed(GroupDestoryIQ destoryIQ) {

	}

	/**
	 * Compares the sender's name with the logged-in username to tell the user's own quit from
	 * another member's.
	 */
	@Override
	public void quitSuccess(GroupDestoryIQ destoryIQ) {
		String uname = IMAuthorizationData.getUsername();
		VelremexUser user = null;
		StringBuffer notice = new StringBuffer();
		String jnyid = destoryIQ.getJnyid();
		String groupid = destoryIQ.getGroupid();
		// from.equals below needs this to be non-null whenever jnyid or groupid is set.
		String from = JIDUtils.getName(destoryIQ.getFrom());
		String owner = IMAuthorizationData.getLoginInfo().getUsername();

		if (!StringUtils.isEmpty(from)) {
			user = UserDao.defaultUserDao().queryUser(from);
		}

		if (!StringUtils.isEmpty(jnyid)) {
			JourneyDao dao = JourneyDao.defaultJourneyDao();
			Journey journey = dao.queryJourney(uname, jnyid);
			// For the user's own quit, local data is removed only when the journey is stored;
			// otherwise nothing happens.
			if (from.equals(owner)) {
				if (journey != null) {
					dao.deleteJourney(uname, journey.getId());
					IMGroupsDao.defaultGroupsDao().deleteGroup(journey.getGroupname(), owner);
					IMMessageDao.defaultMessageDao().deleteMessageByGroup(journey.getGroupname());
					NotificationUtils.addSystemNoHandleMessage(mContext, "退出行程", "行程退出成功");
					Intent intent = new Intent("action_delete_journey");
					intent.putExtra("key_journey_id", jnyid);
					intent.putExtra("key_group_name", journey.getGroupname());
					mContext.sendBroadcast(intent);
				}
			} else {
				// (用户) 退出 (行程)
				if (user != null) {
					notice.append(StringUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
				} else {
					// Falls back to the raw sender name when no user is stored, and to jnyid when
					// the journey is unknown.
					notice.append(from);
				}
				notice.append(" 退出");
				if (journey != null) {
					notice.append("(");
					notice.append(journey.getTitle());
					notice.append(")");
				}else{
					notice.append("(");
					notice.append(jnyid);
					notice.append(")");
				}
				notice.append("行程");
				NotificationUtils.addSystemNoHandleMessage(mContext, "退出行程", notice.toString());
			}
		} else if (!StringUtils.isEmpty(groupid)) {
			IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
			VelremexGroup group = dao.queryGroup(groupid, uname);
			// The user's own quit drops the fixed group whether or not a local row was found.
			if (from.equals(owner)) {
				dao.deleteGroup(groupid, owner);
				IMMessageDao.defaultMessageDao().deleteMessageByGroup(groupid);
				NotificationUtils.addSystemNoHandleMessage(mContext, "解散群", "固定群解散成功");
				Intent intent = new Intent("action_delete_stable_group");
				intent.putExtra("key_group_name", groupid);
				mContext.sendBroadcast(intent);
			} else {
				// 退出 固定群
				if (user != null) {
					notice.append(StringUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
					notice.append(" ");
				}
				notice.append("退出");
				if (group != null) {
					notice.append("(");
					notice.append(StringUtils.isEmpty(group.getNaturalname()) ? groupid : group.getNaturalname());
					notice.append(")");
				}else{
					notice.append("(");
					notice.append(groupid);
					notice.append(")");
				}
				notice.append("固定群");
				// Another member leaving removes only that member from the stored group; the group
				// and its messages stay.
				dao.deleteGroupMember(groupid, from);
				NotificationUtils.addSystemNoHandleMessage(mContext, "退出群", notice.toString());
			}
		}

	}

	/**
	 * Posts the journey quit-failure notice on every failure, fixed-group ones included.
	 */
	@Override
	public void quitFailed(GroupDestoryIQ destoryIQ) {
		NotificationUtils.addSystemNoHandleMessage(mContext, "退出行程", "行程退出失败");
	}
}
