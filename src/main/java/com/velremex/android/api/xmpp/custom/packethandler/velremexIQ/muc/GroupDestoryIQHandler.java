/*
 * Dispatches group dissolve and quit results to four subclass hooks according to the IQ's state
 * string. It first checks that the IQ names a group id or a jnyid. Only a success result also
 * updates local state, removing the group from the data provider and from the user before the hook
 * runs. Null IQs are ignored, and null or unrecognised states are logged.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;

import org.jivesoftware.smack.LogAdapter;

/**
 * 群解散操作处理
 */
public abstract class GroupDestoryIQHandler implements VelremexHandler {

    private final User user;

    public GroupDestoryIQHandler(User user) {
        this.user = user;
    }
    
    /**
     * 根据状态处理群解散结果
     * @param destoryIQ - 群解散IQ
     */
    final public void handle(GroupDestoryIQ destoryIQ) {
        if (destoryIQ != null) {
        	if(destoryIQ.getState() == null)
        		LogAdapter.error("unknown state");
        	else {
	            // 进行验证
	        	if (!check(destoryIQ)) {
	        		LogAdapter.error("groupid or jnyid cannot be null");
	        	}
        		else if ("success".equals(destoryIQ.getState())) {
	                dosuccess(destoryIQ);
	            }
	            else if ("failed".equals(destoryIQ.getState())) {
	                dofailed(destoryIQ);
	            } 
	            else if ("quitsuccess".equals(destoryIQ.getState())) {
	                quitSuccess(destoryIQ);
	            }
	            else if ("quitfailed".equals(destoryIQ.getState())) {
	                quitFailed(destoryIQ);
	            }
	            else {
	                LogAdapter.error("unknown state");
	            }
        	}
        } 
    }

    /**
     * 处理失败
     * @param destoryIQ - 群解散IQ
     */
    private void dofailed(GroupDestoryIQ destoryIQ) {
    	
        failed(destoryIQ);
    }

    /**
     * 处理成功
     * @param destoryIQ - 群解散IQ
     */
    private void dosuccess(GroupDestoryIQ destoryIQ) {
        // With no user, the group is not removed and the success hook is not called.
        if (user == null) {
            LogAdapter.error("Cannot find User entity");
        } else {
        	String groupid = destoryIQ.getGroupid();
    		
        	XMPPBaseDataProvider dataProvider = user.getDataProvider();
    		// Deletes the stored group for the current username, then drops it from the user's
    		// in-memory groups. Both are keyed by the raw group id.
    		dataProvider.deleteGroup(groupid, user.getUsername());
    		user.removeGroup(groupid);
    		
    		success(destoryIQ);
        }
    }
    
    /*
     * 验证。群id或者验证码不可为空
     */
    private boolean check(GroupDestoryIQ destoryIQ) {
		String groupid = destoryIQ.getGroupid();
		String jnyid = destoryIQ.getJnyid();
		// Either id alone is enough, and blank strings count as missing. For example, groupid "  "
		// with jnyid null fails.
		boolean groupidCheck = (groupid != null) && (groupid.trim().length() > 0);
		boolean jnyidCheck = (jnyid != null) && (jnyid.trim().length() > 0);
		return groupidCheck || jnyidCheck;
	}
    
    /**
     * 群解散处理具体实现
     * @param destoryIQ - 群解散IQ
     */
    public abstract void success(GroupDestoryIQ destoryIQ);
    
    /**
     * 操作失败
     * @param destoryIQ - 群解散IQ
     */
    public abstract void failed(GroupDestoryIQ destoryIQ);
    
    
    /**
     * 退出群成功
     * @param destoryIQ - 群解散IQ
     */
    public abstract void quitSuccess(GroupDestoryIQ destoryIQ);
    
    /**
     * 退出群失败 
     * @param destoryIQ - 群解散IQ
     */
    public abstract void quitFailed(GroupDestoryIQ destoryIQ);
}
