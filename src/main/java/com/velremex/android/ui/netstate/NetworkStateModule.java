/*
 * Watches connectivity broadcasts and forwards them to a listener. A broadcast with an available
 * active network calls resume, and any other calls disconnect. The constructor registers the
 * receiver on the given context, and it stays registered until unInitialize. That method also
 * drops the listener, so later broadcasts only log.
 */
package com.velremex.android.ui.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velremex.android.api.v2.im.NetworkListenerImpl;

/**
 * Description: 监听网络<br/>
 */
public final class NetworkStateModule
{
	static final String TAG = "NetworkStateModule";

	/**
	 * Stays 0 until the first connectivity broadcast has been handled; while it is 0 the listener
	 * is not called, so that first broadcast only logs.
	 */
	private int flag = 0;
	private NetworkListener networkListener;
	private Context mContext;
	private BroadcastReceiver mReceiver;

	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	protected NetworkStateModule(Context context)
	{
		// Throws at once because the receiver has to be registered on this context.
		if (context == null)
		{
			throw new RuntimeException("Context is null");
		}
		flag = 0;
		mContext = context;
		networkListener = new NetworkListenerImpl();
		mReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(
					Context context,
					Intent intent)
			{
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					Log.d(TAG, "网络状态已经改变");
					connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					// A null active network counts the same as an unavailable one and leads to
					// disconnect.
					if (info != null && info.isAvailable())
					{
						String name = info.getTypeName();
						Log.d(TAG, "当前网络名称：" + name);
						if (networkListener != null && flag > 0)
							networkListener.resume();
					}
					else
					{
						Log.d(TAG, "没有可用网络");
						if (networkListener != null && flag > 0)
							networkListener.disconnect();
					}
					flag = 1;
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiver, mFilter);

	}

	public void unInitialize()
	{
		if (mContext != null && mReceiver != null)
			mContext.unregisterReceiver(mReceiver);
		networkListener = null;
	}

}
