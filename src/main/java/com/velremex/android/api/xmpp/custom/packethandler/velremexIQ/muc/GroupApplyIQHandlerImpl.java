/*
 * Sample subclass that prints one line for each apply outcome.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.user.User;

/**
 * 群申请处理
 *
 */
public class GroupApplyIQHandlerImpl extends GroupApplyIQHandler {

    public GroupApplyIQHandlerImpl(User user) {
        super(user);
    }

    @Override
    public void refused(GroupApplyIQ applyIQ, String messageId, String msgContent, String msgType) {
        // getFrom already returns the group JID with the sender's name as resource, because handle
        // rewrites it before this hook runs.
        System.out.println(applyIQ.getFrom()+"拒绝你加入该群[id="+applyIQ.getGroupid()+"]");
    }

    @Override
    public void accepted(GroupApplyIQ applyIQ, String messageId, String msgContent, String msgType, String applicantName) {
        System.out.println(applyIQ.getFrom()+"同意你加入该群[id="+applyIQ.getGroupid()+"]");
    }
    
    @Override
    public void applying(GroupApplyIQ applyIQ, String messageId, String msgContent, String msgType, String applicantName) {
        System.out.println("You have received a group apply from " + applyIQ.getApplicant());
        
        // Sets the IQ's state to 1. handle has already read the state and does nothing after this
        // hook returns, so the change only matters to code that holds the IQ afterwards.
        applyIQ.setState("1");
        //need your code to handle the group applying
    }

	@Override
	public void passby(String groupid) {
		System.out.println("You are the passby in group "+ groupid);
	}

}
