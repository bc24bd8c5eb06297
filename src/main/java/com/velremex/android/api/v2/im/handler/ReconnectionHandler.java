/*
 * Adapts connection-level reconnection events to IMLoginStateListener calls and decides whether a
 * reconnect should start. needReconnection requires a network, requires IMConnectionManager to
 * want a connection, and requires that no connect attempt is already running. The remaining
 * callbacks forward to the listener, while connectionClosed is ignored.
 */
package com.velremex.android.api.v2.im.handler;

import android.util.Log;

import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.im.IMConnectionManager;
import com.velremex.android.api.v2.im.IMLoginStateListener;
import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.api.xmpp.account.ReconnectionListener;
import com.velremex.android.api.xmpp.chat.room.bean.Group;

import java.util.Map;
import java.util.logging.Logger;

public class ReconnectionHandler extends ReconnectionListener {

	private static final String TAG = "ReconnectionHandler";
	private static final Logger log = Logger.getLogger(ReconnectionHandler.class.getCanonicalName());
	
	private IMLoginStateListener loginStateListener;
	
	/**
	 * The listener is used without a null check in every forwarding callback, so it must be
	 * non-null.
	 */
	public ReconnectionHandler(Map<String, Group> grouplist, IMLoginStateListener listener) {
		super(grouplist);
		loginStateListener = listener;
	}
	
	@Override
	public final boolean needReconnection() {
		// Without a network, the method answers false before consulting any connection state.
		if(!NetworkUtil.isNetworkConnected()){
			Log.v(TAG, "no network");
			return false;
		}
		boolean need = Connection.isConnecting();
		if (need) {
			log.info(Connection.getConnectThreadTag());
		}
		// For example, with a network up, isNeedConnect true and isConnecting false, the result is
		// true. If isConnecting is true, the result is false and the running thread's tag has been
		// logged.
		return IMConnectionManager.isNeedConnect() && !need;
	}
	
	@Override
	public void connectionClosed(Exception e) {
	}
	
	@Override
	public void logonOnAnotherDevice() {
		loginStateListener.logonOnAnotherDevice();
	}

	@Override
	public void reconnected() {
		loginStateListener.reconnectSuccess();
	}

	@Override
	public void connecting(int reconnectionAttempt) {
		loginStateListener.reconnecting(reconnectionAttempt);
	}

	@Override
	public void connectingFailed(int reconnectionAttempt) {
		// The attempt count is not passed on, because reconncetFailed takes no argument.
		loginStateListener.reconncetFailed();
	}

}
