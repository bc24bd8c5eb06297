package com.velremex.android.api.v2.im;

import com.velremex.android.api.xmpp.handler.VelremexHandlerManager;
import com.velremex.android.api.xmpp.user.User;

/**
 * IM接口
 * Im的初始化以及连接Tcp服务器的操作类
 */
public interface ImManager {
	
	/**
	 * 判断IM是否处于连接状态。
	 * <p>注意：IM处于在线状态并不意味着IM已经验证通过，必须连接状态和验证通过两个方面同时满足，才认为是IM已经在线。</p>
	 * @return true在线，false离线。
	 */
	public abstract boolean isConnected();
	
	/**
	 * 判断IM是否处于验证通过状态
	 * <p>注意：验证通过并不能保证IM一定已经连接，必须连接状态和验证通过两个方面同时满足，才认为是IM已经在线</p>
	 * @return true验证通过，false未验证或未通过
	 */
	public abstract boolean isAuthenticated();
	
	/**
	 * 获取当前用户对象
	 * @return
	 */
	public abstract User getUser();
	
	/**
	 * 获取事件监听管理类
	 * @return
	 */
	public abstract VelremexHandlerManager getHandlerManager();
	
	public abstract void initBaseData();
}
