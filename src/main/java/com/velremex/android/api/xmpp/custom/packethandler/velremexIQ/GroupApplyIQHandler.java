/*
 * Turns a received group-apply IQ into subclass callbacks keyed on its state string. A packet
 * without an error and with state "0" goes to applying; state "1" first records the group on the
 * shared User, then goes to accepted; state "2" and any other state do nothing. A packet carrying
 * an error is only logged.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ;

import com.velremex.android.api.xmpp.custom.IQ.GroupApplyIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;

import org.jivesoftware.smack.LogAdapter;

/**
 * 群申请IQ解析，这里面都是解析成功的约定（即有成功有失败，只是为了处理方便没有重新设定类型，所以应该对于错误信息再单发ERROR包比较合适）
 * 
 */
public abstract class GroupApplyIQHandler implements VelremexHandler {
	/**
	 * User that accepted groups are added to; it is assigned only in the constructor.
	 */
	private User user;

	/**
	 * 构造函数
	 */
	public GroupApplyIQHandler(User user) {
		this.user = user;
	}

	public final void handle(GroupApplyIQ applyIQ) {
		if (applyIQ.getError() == null) {
			String state = applyIQ.getState();
			long sendtime = applyIQ.getSendtime();
			String id = applyIQ.getPacketID();
			// 新的请求，变为对方提醒
			if ("0".equals(state)) {
				// from is the name part of the sender's JID, while the group id is passed raw, not
				// through genGroupId.
				applying(id, sendtime, JIDUtils.getName(applyIQ.getFrom()), applyIQ.getGroupid(), applyIQ.getDescription());
			}
			// 创建者同意，变为申请的用户提醒
			else if ("1".equals(state)) {
				// The group is recorded on the user before accepted runs.
				user.addGroup(JIDUtils.genGroupId(applyIQ.getGroupid()));
				accepted(id, sendtime, JIDUtils.getName(applyIQ.getFrom()), applyIQ.getGroupid(), applyIQ.getDescription());
			}
			// 创建者拒绝，不做处理
			else if ("2".equals(state)) {
			}
		} else {
			// Error packets reach neither callback and leave the user unchanged.
			LogAdapter.error("receive an error apply iq packet");

		}
	}

	// 申请,group后面为id
	public abstract void applying(String id, long sendtime, String from, String groupid, String description);

	// 被同意
	public abstract void accepted(String id, long sendtime, String from, String groupid, String description);

}
