package com.velremex.android.api.xmpp.handler;

/**
 * Velremex IM 管理模块中所有可实现功能的接口类
 *
 */
public interface VelremexHandler {

}
