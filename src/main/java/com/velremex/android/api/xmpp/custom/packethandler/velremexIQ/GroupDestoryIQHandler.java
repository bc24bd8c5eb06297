/*
 * Routes a group dissolve or quit result IQ to one of four subclass callbacks by matching its
 * state string against "success", "failed", "quitsuccess" and "quitfailed". A null packet is
 * ignored, and a null or unmatched state is only logged. Each callback gets the packet id, send
 * time, group id and description.
 */
package com.velremex.android.api.xmpp.custom.packethandler.velremexIQ;

import com.velremex.android.api.xmpp.custom.IQ.GroupDestoryIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

import org.jivesoftware.smack.LogAdapter;

/**
 * 群解散IQ解析，有混淆的状态（即有成功有失败，只是为了处理方便没有重新设定类型，所以应该对于错误信息再单发ERROR包比较合适）
 * 
 */
public abstract class GroupDestoryIQHandler implements VelremexHandler{

	public final void handle(GroupDestoryIQ destoryIQ) {
		if (destoryIQ != null) {
			// error handle
			if(destoryIQ.getState() == null){
				// A null state stops handling before any other field is read, so no callback runs.
				LogAdapter.error("unknown state");
				return ;
			}
			//common handle
			String groupid = destoryIQ.getGroupid();
			String description = destoryIQ.getDescription();
			long sendtime = destoryIQ.getSendtime();
			String id = destoryIQ.getPacketID();
			// Matching is exact and case-sensitive, so a state of "Success" falls through to the
			// unknown-state log.
			if ("success".equals(destoryIQ.getState())) {
				success(id, sendtime,groupid, description);
			} else if ("failed".equals(destoryIQ.getState())) {
				failed(id, sendtime,groupid,description);
			} else if ("quitsuccess".equals(destoryIQ.getState())) {
				quitSuccess(id, sendtime,groupid, description);
			} else if ("quitfailed".equals(destoryIQ.getState())) {
				quitFailed(id, sendtime,groupid, description);
			} else {
				LogAdapter.error("unknown state");
			}
		}
	}

	public abstract void failed(String id, long sendtime, String groupid,
			String description);

	public abstract void success(String id, long sendtime, String groupid,
			String description);

	public abstract void quitSuccess(String id, long sendtime, String groupid,
			String description);

	public abstract void quitFailed(String id, long sendtime, String groupid,
			String description);
}
