/*
 * Reacts to network state changes by starting an IM reconnection in the background when the
 * network comes back, unless a connection attempt is already running. A loss of network triggers
 * nothing.
 */
package com.velremex.android.api.v2.im;

import android.util.Log;

import com.velremex.android.api.v2.sync.BaseSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.xmpp.account.Connection;
import com.velremex.android.common.VelremexServiceImpl;
import com.velremex.android.ui.netstate.NetworkListener;

public class NetworkListenerImpl implements NetworkListener{


	private final static String TAG = "NetworkListenerImpl";

	@Override
	public void disconnect() {
		
	}

	@Override
	public void resume() {
		// An attempt already in progress is only logged with its thread tag, so a second
		// reconnection is not started.
		if(Connection.isConnecting())
		{
			Log.v(TAG, "IM is connecting ,Thread TAG:" + Connection.getConnectThreadTag());
		}
		else
		{
			try{
				// A null API here raises NullPointerException, which the catch below prints
				// instead of propagating.
				final ImManager manager = VelremexServiceImpl.getVelremexService().getIMVelremexApi(false).getImManager();
				if(manager!=null)
				{
					// Reconnection runs in a task on SyncTaskExecutor, not on the thread that
					// reported the network change.
					BaseSyncTask task = new BaseSyncTask(){
						@Override
						public void process() {
							IMConnectionManager.initiativeReconnection(manager);
						}
					};
					SyncTaskExecutor.executeTask(task);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
