package com.velremex.android.api.v2.im;

import com.velremex.android.api.xmpp.handler.VelremexHandlerManager;

/**
 * 对于消息服务器的API接口，可以对聊天服务器进行聊天，获取、设置群组成员，获取设置用户的好友列表。这些操作都会直接对服务器发起请求。
 * 另外，你可以注册监听器，通过监听器获取聊天消息，添加，移除好友等事件。
 * <br>聊天服务器API可以操作数据库，获取本地图片，音频文件等数据。
 */
public interface IMVelremexApi {

	/**
	 * 获取IM实例操作类
	 * @return IM
	 */
	public abstract ImManager getImManager();

	/**
	 * 获取好友操作类
	 * @return IMFriendly
	 */
	public abstract IMFriendlyApi getFriendlyOperations();

	/**
	 * 获取群组操作类
	 * @return IMGoup
	 */
	public abstract IMGroupApi getGroupOperations();

	/**
	 * 获取事件监听类
	 * @return IMHandlerManager
	 */
	public abstract VelremexHandlerManager getVelremexHandlerManager();
	
	/**
	 * 获取消息操作类
	 * @return IMMsgOperations
	 */
	public IMMessageApi getMessageOperations();
	
	/**
	 * 注销
	 */
	public void logout();
}
