package com.velremex.android.api.xmpp.custom.packethandler;

import com.velremex.android.api.xmpp.custom.IQ.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.IQ.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.GroupApplyIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.GroupDestoryIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.GroupInviteIQHandler;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * (Velremex handles custom IQ packet)
 */
public class VelremexIQHandler implements IQHandler{
	
	private GroupInviteIQHandler groupInviteIQHandler;
	
	private GroupApplyIQHandler groupApplyIQHandler;
	private GroupDestoryIQHandler destoryIQHandler;
	/**
	 * 
	 * @param handlers VelremexHandler
	 */
	public VelremexIQHandler(VelremexHandler ...handlers){
		
		for (VelremexHandler handler : handlers) {
			if (handler instanceof GroupInviteIQHandler) {
				groupInviteIQHandler = (GroupInviteIQHandler) handler;
			} else if (handler instanceof GroupApplyIQHandler) {
				groupApplyIQHandler = (GroupApplyIQHandler) handler;
			} else if (handler instanceof GroupDestoryIQHandler) {
				destoryIQHandler = (GroupDestoryIQHandler) handler;
			}
		}
	}
	
	public VelremexIQHandler() {
		loadHandler();
	}

	private void loadHandler() {
	}
	
	@Override
	public void handle(VelremexIQ velremexIQ) {
		if (velremexIQ instanceof GroupInviteIQ) {
			groupInviteIQHandler.handle((GroupInviteIQ) velremexIQ);
		} else if (velremexIQ instanceof GroupApplyIQ) {
			groupApplyIQHandler.handle((GroupApplyIQ) velremexIQ);
		} else if (velremexIQ instanceof GroupDestoryIQ) {
			destoryIQHandler.handle((GroupDestoryIQ) velremexIQ);
		}
	}

}
