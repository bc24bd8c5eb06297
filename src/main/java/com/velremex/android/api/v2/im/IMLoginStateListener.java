package com.velremex.android.api.v2.im;

/**
 * im登录状态监听
 */
public interface IMLoginStateListener {
	/**
	 * im初始状态
	 */
	static final int IM_STATUS_IDLE = 0;
	/**
	 * 已连接
	 */
	static final int IM_STATUS_CONNECTED = 1;
	/**
	 * 已断开连接
	 */
	static final int IM_STATUS_DISCONNECTED = 2;
	/**
	 * 正在重新连接
	 */
	static final int IM_STATUS_RECONNECTION = 3;
	/**
	 * 连接超时
	 */
	static final int IM_STATUS_CONNECT_TIMEOUT = 4;
	/**
	 * 连接错误
	 */
	static final int IM_STATUS_CONNECT_ERROR = 5;
	/**
	 * 登录失败
	 */
	static final int IM_STATUS_LOGIN_FAILED = 6;
	/**
	 * 重新连接成功
	 */
	static final int IM_STATUS_RECONNECT_SUCCESS = 7;

	/**
	 * 登录成功
	 */
	void loginSuccess();

	/**
	 * 登录失败
	 */
	void loginFailed();

	/**
	 * 正在登录
	 */
	void logining();

	/**
	 * 等待登录
	 */
	void waiting(long times);

	/**
	 * 登录状态变更
	 * 
	 * @param state
	 */
	void loginFailed(int state);

	/**
	 * 登录状态变更
	 * 
	 * @param state
	 */
	void logining(int state);

	/**
	 * 重连状态变更
	 * 
	 * @param state
	 */
	void reconnecting(int state);

	/**
	 * 重连成功
	 */
	void reconnectSuccess();

	/**
	 * 重连失败
	 */
	void reconncetFailed();

	/**
	 * 重连中
	 */
	void reconnecting();
	/**
	 * 帐号被挤下线
	 */
	void logonOnAnotherDevice();
}
