package com.velremex.android.api.xmpp.custom.packethandler.error;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**解析出错数据包委托*/
public interface ErrorPacketHandler extends VelremexHandler {
	/**
	 * 解析出错数据包
	 * @param packetId 出错数据包Id
	 * @param type 出错数据包来源判别
	 * @see ErrorType
	 */
	public void handle(String packetId,ErrorType type);
}
