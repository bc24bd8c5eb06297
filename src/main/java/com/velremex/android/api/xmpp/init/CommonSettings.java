package com.velremex.android.api.xmpp.init;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * initGroups consults the per-group overload only when this default returns false.
 */
public interface CommonSettings extends VelremexHandler{
	
	/**
	 * 群组消息是否接收的默认配置
	 * @return true接收群消息否则忽略
	 */
	public boolean receiveGroupMessage();
	/**
	 * 群组消息是否接收的特殊配置
	 * @param jid 所属群组
	 * @return 是否接收消息
	 */
	public boolean receiveGroupMessage(String jid);
}
