package com.velremex.android.api.xmpp.test.msg;

import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.OwnerExchangeIQHandler;

/**
 * 聊天室成员权限交换
 * 
 */
public class OnwerExchangeHandler extends OwnerExchangeIQHandler{

}
