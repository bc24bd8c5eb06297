/*
 * Handles connection events from the base reconnection listener: it logs each reconnect attempt
 * and handles a login from another device. needReconnection always returns false, and the other
 * callbacks do nothing.
 */
package com.velremex.android.im;

import com.velremex.android.AppContext;
import com.velremex.android.api.xmpp.account.ReconnectionListener;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.XMPPConnection;

public final class XMPPConnectListener extends ReconnectionListener {
	public XMPPConnectListener(XMPPConnection connection) {
		super(connection);
	}

	@Override
	public void connectionClosed(Exception exception) {
	}

	@Override
	public void connecting(int count) {
		LogAdapter.info("正在尝试第" + count + "次重连。");
	}

	/**
	 * Turns off auto-login and resets the IM session and auto-login state before broadcasting
	 * action_user_offline, so receivers see the logged-out state.
	 */
	@Override
	public void logonOnAnotherDevice() {
		AppContext.getInstance().closeAutoLogin();
		AppContext.getInstance().showToast("你的账号在其他地方登录");
		IMProxyImpl.resetSession();
		IMProxyImpl.resetAutoLogin();

		AppContext.getInstance().sendAction("action_user_offline");
	}

	@Override
	public boolean needReconnection() {
		return false;
	}

	@Override
	public void connectingFailed(int count) {
	}

	@Override
	public void reconnected(String session) {
	}
}
