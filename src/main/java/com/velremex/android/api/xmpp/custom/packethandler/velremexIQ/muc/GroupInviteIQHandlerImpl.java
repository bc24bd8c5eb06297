/*
 * Sample subclass that prints a line for each invitation event and takes no further action.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.user.User;

/**
 * 群邀请处理
 *
 */
public class GroupInviteIQHandlerImpl extends GroupInviteIQHandler {

    public GroupInviteIQHandlerImpl(User user) {
        super(user);
    }

    /**
     * 被邀请
     */
    @Override
    public void inviting(GroupInviteIQ inviteIQ, String inviterName, String msgContent, String msgId, String msgType) {
    	System.out.println("You received a group invitation [groupid=" + inviteIQ.getGroupid() + "]");
        //need your code to handle the invitation
    }

    /**
     * 同意邀请
     */
    @Override
    public void agree(GroupInviteIQ inviteIQ, String msgContent, String msgId) {
    	// getFrom here is already the group JID with the sender's name as resource, as set by
    	// handle.
    	System.out.println(inviteIQ.getFrom() + " accept your group invitation");
    }

    @Override
    public void agreed(GroupInviteIQ inviteIQ) {
        // Runs only after the group has been joined, added to the user and stored.
        System.out.println("welcome to our group --by " + inviteIQ.getGroupid());
    }

}
