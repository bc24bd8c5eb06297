/*
 * Runs as a started, unbound service that keeps the IM connection and the user's location current.
 * onCreate reads the saved login type, starts connectivity watching and creates the result
 * handler. If IM is not already connected, it logs in with the default user. It then clears
 * temporary files and requests the current location with sharing on; only after all this does it
 * publish itself as the static instance. onDestroy stops connectivity watching and clears that
 * instance.
 */
package com.velremex.android.ui.netstate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.velremex.android.ApplicationContext;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.api.v2.im.handler.IMStateHandler;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.service.NearbyComponent;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.map.VelremexLocation;

/**
 * Description: 提供长连接的支持<br/>
 */
public final class VelremexBackendService extends Service
{
	static final String TAG = "VelremexBackendService";
	/** IM长连接代理，用于IM的操作 */
	private static IMAuthorizationProxy mIMProxy;

	/**
	 * Set at the end of onCreate and cleared in onDestroy; getInstance and stopService see null
	 * outside that window.
	 */
	private static VelremexBackendService _instance;

	/** 处理结果返回 */
	private VelremexHandler mHandler;

	/** 监听网路变化 */
	private NetworkStateModule networkModule;

	@Override
	public IBinder onBind(
			final Intent intent)
	{
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	public void requestMyLocation(
			final boolean shareLocation)
	{
		final VelremexLocation location = VelremexLocation.createLocation(this);
		location.registerLocationCallback(new VelremexLocation.LocationCallback()
		{
			@Override
			public void callback(
					final LocationData locData,
					final BDLocation bdLocation)
			{
				if (locData == null)
				{
					Log.e(TAG, "My Location error");
					return;
				}
				final VelremexPreferences pf = VelremexPreferences.getPreferences();
				// Coordinates are narrowed from double to float before saving, so the stored
				// values keep only about seven significant digits.
				pf.putFloat("_latitude", (float)locData.latitude);
				pf.putFloat("_longitude", (float)locData.longitude);
				if (shareLocation)
				{
					// The upload result goes to mHandler; the arguments are passed as longitude
					// first, then latitude.
					NearbyComponent.defaultComponent().uploadLocation(
							locData.longitude,
							locData.latitude,
							mHandler);
				}
			}
		});
	}

	/**
	 * 开始之前请求自己最新的位置
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "dev: Service : onCreate()");
		ApplicationContext.login_type = VelremexPreferences.getPreferences().getInt("login_type");
		networkModule = new NetworkStateModule(getApplication());
		// The handler must exist before the IM login below, which reports to it.
		mHandler = new IMStateHandler(this);
		mIMProxy = IMAuthorizationProxy.getAuthorizationProxy();
		// 如果没有连接上
		if (!mIMProxy.isConnected())
		{
			mIMProxy.loginByDefaultUser(mHandler);
		}
		VelremexUtils.clearTempFile(); // 清除临时文件
		requestMyLocation(true); // 刷新自己的位置
		_instance = this;
	}

	/**
	 * @return 返回自己
	 */
	public static VelremexBackendService getInstance()
	{
		return _instance;
	}

	public VelremexHandler getHandler()
	{
		return mHandler;
	}

	public static void stopService()
	{
		if (_instance != null)
		{
			_instance.stopSelf();
		}
	}

	/**
	 * 服务已经停止
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "dev: Service : onDestroy()");
		if (networkModule != null)
			networkModule.unInitialize();
		networkModule = null;
		_instance = null;
	}
}
