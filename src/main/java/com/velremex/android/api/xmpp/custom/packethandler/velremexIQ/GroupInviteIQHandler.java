/*
 * Dispatches a received group invite IQ by its state: "invite" goes to inviting, "agree" adds the
 * group to the shared User and then goes to agree, and "refuse" goes to refuse. Packets carrying
 * an error, typed ERROR, or missing group id, sender or state are dropped before any callback. The
 * reported sender is the name from the inviter JID, not the from address.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ;

import com.velremex.android.api.xmpp.custom.IQ.GroupInviteIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 群邀请IQ解析，增加ERROR包，但是非logic处理
 */
public abstract class GroupInviteIQHandler implements VelremexHandler{
	private User user;

	/**
	 * 构造函数
	 */
	public GroupInviteIQHandler(User user) {
		super();
		this.user = user;
	}

	/**
	 * 解析 数据包
	 */
	public final void handle(GroupInviteIQ inviteIQ) {
		if(inviteIQ.getError() != null){
			// An error packet is logged only when its from and to bare JIDs match; either way it
			// is dropped.
			if (JIDUtils.genBareJID(inviteIQ.getFrom()).equals(JIDUtils.genBareJID(inviteIQ.getTo()))) {
				LogAdapter.error("ERROR IQ:" + inviteIQ);
			}
			return ;
		}
		// Unlike the error branch above, this guard drops the packet without logging, and any
		// unmatched state below is dropped the same way.
		if (inviteIQ.getGroupid() == null || inviteIQ.getFrom() == null || inviteIQ.getState() == null || IQ.Type.ERROR == inviteIQ.getType())
			return;
		String state = inviteIQ.getState();
		String id = inviteIQ.getPacketID();
		String groupid = inviteIQ.getGroupid();
		// from comes from the inviter JID; getFrom is only checked for null.
		String from = JIDUtils.getName(inviteIQ.getInviter());
		String description = inviteIQ.getDescription();
		long sendtime = inviteIQ.getSendtime();

		if ("invite".equals(state)) {
			inviting(id, sendtime, groupid, from, description);
		} else if ("agree".equals(state)) {
			user.addGroup(JIDUtils.genGroupId(groupid));
			// agree and refuse receive no group id; only inviting gets it.
			agree(id, sendtime, from, description);
		} else if ("refuse".equals(state)) {
			refuse(id, sendtime, from, description);
		}
	}

	public abstract void inviting(String id, long sendtime, String groupid,
			String from, String description);

	// 邀请被同意
	public abstract void agree(String id, long sendtime, String from, String description);

	public abstract void refuse(String id, long sendtime, String from,
			String description);

}
