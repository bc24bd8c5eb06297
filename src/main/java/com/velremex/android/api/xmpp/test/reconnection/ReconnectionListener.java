/*
 * Extends the account-level reconnection listener and logs each connection event through
 * java.util.logging. It passes the group map straight to the superclass. It only decides whether
 * to reconnect, from Connection's static connecting flag.
 */
package com.velremex.android.api.xmpp.test.reconnection;

import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.api.xmpp.chat.room.bean.Group;

import java.util.Map;
import java.util.logging.Logger;

public class ReconnectionListener extends com.velremex.android.api.xmpp.account.ReconnectionListener{
	
	private static final Logger log = Logger.getLogger(ReconnectionListener.class.getCanonicalName());
	
	public ReconnectionListener(Map<String, Group> grouplist) {
		super(grouplist);
	}
	
	/**
	 * Returns the opposite of Connection.isConnecting(): false while a connect is in progress,
	 * true otherwise. Being final, subclasses cannot change this decision.
	 */
	@Override
	public final boolean needReconnection(){
		final boolean need = Connection.isConnecting();
		// The connect thread tag is logged only when a connect is already in progress.
		if(need)
			log.info(Connection.getConnectThreadTag());
		return !need;
	}
	
	@Override
	public void connectionClosed(Exception ex) {
		log.info("Connection closed ");
		// ex must be non-null, because its stack trace is printed unconditionally.
		ex.printStackTrace();
	}
	@Override
	public void logonOnAnotherDevice(){
		log.info("Your account login on another device");
	}
	@Override
	public void connecting(int attempt) {
		log.info("the " + attempt +" time(s) to reconnect");
	}
	@Override
	public void connectingFailed(int times){
		log.info("Sorry ,reconnect IM server failed");
	}
	@Override
	public void reconnected(){
		log.info("Congratulations,reconnct successfully");
	}

}
