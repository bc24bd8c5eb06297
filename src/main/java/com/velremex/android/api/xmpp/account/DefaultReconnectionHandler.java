/*
 * A ReconnectionListener whose callbacks only log through java.util.logging, and which allows a
 * reconnect only while Connection reports no connect in progress.
 */
package com.velremex.android.api.xmpp.account;

import java.util.logging.Logger;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 默认的重连处理，仅记录日志
 */
public class DefaultReconnectionHandler extends ReconnectionListener {

	/**
	 * The logger is named after ReconnectionListener, not after this class.
	 */
	private static final Logger log = Logger.getLogger(ReconnectionListener.class.getCanonicalName());
	
	public DefaultReconnectionHandler(XMPPConnection connection) {
		super(connection);
	}

	

	@Override
	public final boolean needReconnection() {
		//如果返回true，表示非重连线程
		boolean needreconnection = !Connection.isConnecting();
		// While a connect is running, this logs which class started it.
		if (!needreconnection) {
			log.info(Connection.getConnectThreadTag());
		}
		return needreconnection;
	}



	@Override
	public void connectionClosed(Exception e) {
		log.info("Connection closed ");
	}

	@Override
	public void logonOnAnotherDevice() {
		log.info("Your account login on another device");
	}

	@Override
	public void connecting(int times) {
		log.info("the " + times + " time(s) to reconnect");
	}

	@Override
	public void connectingFailed(int times) {
		// The attempt count is not included in this message.
		log.info("Sorry ,reconnect IM server failed");
	}


	@Override
	public void reconnected(String openid) {
		log.info("Congratulations,reconnct successfully");
	}

}
