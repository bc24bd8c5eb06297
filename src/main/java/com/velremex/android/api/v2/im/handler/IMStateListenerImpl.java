/*
 * Implements IMLoginStateListener by logging each login and reconnect event. Successful login and
 * reconnect also broadcast reloads of the friend list and the permanent groups. Failed logins and
 * reconnect start or success also post a status code to the VelremexHandler, which a handler such
 * as IMStateHandler shows as a toast. logining, the counted reconnecting, reconncetFailed and
 * waiting only log, and logonOnAnotherDevice does nothing.
 */
package com.velremex.android.api.v2.im.handler;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.velremex.android.api.v2.im.IMLoginStateListener;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.account.Connection;

public class IMStateListenerImpl implements IMLoginStateListener {

	protected final static int SHOWRECONECT = 741; 
	private static final String TAG="IMLoginStateListenerImpl";
	private Application context;
	private VelremexHandler handler;
	
   /**
    * The handler may be null, in which case every status code is silently dropped by sendMessage.
    */
   public IMStateListenerImpl(Application context,VelremexHandler handler){
	   this.context=context;
	   this.handler=handler;
   }
   
	@Override
	public void logining() {
		Log.v(TAG, "IM is logining");
	}

	@Override
	public void logining(int timeSize) {
		Log.v(TAG, "IM is logining("+ timeSize+ ")");
	}
	
	@Override
	public void loginSuccess() {
		Log.v(TAG, "IM login success");
		// A first login only triggers reloads and posts no status code, so no success toast
		// appears for it.
		context.sendBroadcast(new Intent("action_reload_friend_list"));
		context.sendBroadcast(new Intent("action_reload_permanent_group"));
	}
	
	@Override
	public void loginFailed() {
		Log.v(TAG, "IM login failed");
		// Code IM_STATUS_LOGIN_FAILED is the login-failure message; both loginFailed variants post it.
		sendMessage(IMLoginStateListener.IM_STATUS_LOGIN_FAILED);
	}
	
	@Override
	public void loginFailed(int failedTime) {
		Log.v(TAG, "IM login failed");
		sendMessage(IMLoginStateListener.IM_STATUS_LOGIN_FAILED);
	}
	
	@Override
	public void logonOnAnotherDevice() {
	}

	@Override
	public void reconnecting() {
		// The connect thread's tag is logged to show which attempt is running.
		Log.v(TAG,"IM is reconnecting, Thread TAG:"+Connection.getConnectThreadTag());
		// Code IM_STATUS_RECONNECTION means reconnecting; only this variant posts it, the counted variant only logs.
		sendMessage(IMLoginStateListener.IM_STATUS_RECONNECTION);
	}

	@Override
	public void reconnecting(int timeSize) {
		Log.v(TAG,"IM is reconnecting("+ timeSize+ ")");
	}

	@Override
	public void reconnectSuccess() {
		context.sendBroadcast(new Intent("action_reload_permanent_group"));
		context.sendBroadcast(new Intent("action_reload_friend_list"));
		Log.v(TAG, "IM reconnect success");
		// Code IM_STATUS_RECONNECT_SUCCESS is the connection-success toast, posted after the reload broadcasts.
		sendMessage(IMLoginStateListener.IM_STATUS_RECONNECT_SUCCESS);
	}
	
	/**
	 * The null check lets the listener work without any UI handler attached.
	 */
	private void sendMessage(int code) {
		if(handler != null){
			handler.sendMessage(code);
		}
	}

	@Override
	public void reconncetFailed() {
		Log.v(TAG, "IM reconnect failed");
	}

	@Override
	public void waiting(long time) {
		// time is a wait in milliseconds, and it is only logged.
		Log.v(TAG, "please wait "+time+" ms");
	}
}
