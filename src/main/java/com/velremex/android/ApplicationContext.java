/*
 * Sets up process-wide services when Android creates the application, and holds shared, mutable
 * static state that screens read and write: sort, role, login and tab selectors, the current
 * journey id, and the last known position, address and city. onCreate runs in a fixed order:
 * network and preference helpers, the image framework with its 640 by 960 limits, the database,
 * the web API and the service layer, then the properties manager built from the default database
 * connection, the stored setting flags copied into GlobalConstants, and IM authorization. The
 * instance is stored last, so getInstance returns null until onCreate has finished.
 */
package com.velremex.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.db.PropertiesManager;
import com.velremex.android.api.v2.db.VelremexPreferences;
import com.velremex.android.api.v2.im.IMAuthorizationProxy;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.common.VelremexServiceImpl;

import org.zw.android.framework.impl.FrameworkConfig;
import org.zw.android.framework.impl.FrameworkFacade;

public final class ApplicationContext extends Application {
	
	public static int sortType = 1;
	public static int role;
	
	public static int login_type;
	public static int infoType;
	public static int journeyCheckedId;
	public static int mainCheckedId;
	
	public static int userinfo_type; 

	public static int teamer_type ;
	
	public static Long journeyId;

	/**
	 * user position
	 */
	public static Double  latitude = 30.67;//纬度
	/**
	 * Both coordinates start from fixed values and are plain public statics with no
	 * synchronization, so the last writer wins.
	 */
	public static Double longitude = 104.06;//经度
    

	/**
	 * Address and city start as fixed display messages rather than null, so readers can show them
	 * without a null check.
	 */
	public static  String address = "暂时没有相关地址信息";//地址
	public static  String city="获取城市信息失败"; //城市
   
	private static ApplicationContext _instance;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("ApplicationContext", " 创建上下文 ");
		long enter = System.currentTimeMillis();
		NetworkUtil.initApplication(this);
		VelremexPreferences.initVelremexPreferences(this);

		FrameworkConfig config = FrameworkConfig.defaultConfig(this);
		config.setMaxWidth(640);
		config.setMaxHeight(960);
		FrameworkFacade.create(config);
		

		DatabaseServiceFactory.initialize(this, VelremexConfig.DATABASE_VERSION);
		VelremexWebApiImpl.initialize(this);
		VelremexServiceImpl.initVelremexService();
		
		// The null check keeps a manager already created in this process instead of replacing it.
		if (PropertiesManager.getInstance() == null) {
			PropertiesManager.initialize(DatabaseServiceFactory
					.defaultConnect());
		}

		
		// Reads from VelremexPreferences, so it must run after initVelremexPreferences at the top of
		// onCreate.
		initProperties();
		
		IMAuthorizationProxy.initAuthorization(this);
		
		Log.d("ApplicationContext", "devlog : 上下文消耗时间 : " + (System.currentTimeMillis() - enter));

		_instance = this;
	}

	
	private void initProperties() {
		GlobalConstants.isSound = getProperty(GlobalConstants.SETTING_SOUND);
		GlobalConstants.isShake = getProperty(GlobalConstants.SETTING_SHAKE);
		GlobalConstants.isLocation = getProperty(GlobalConstants.SETTING_LOCATION);
		GlobalConstants.isGetimg = getProperty(GlobalConstants.SETTING_GETIMG);
		GlobalConstants.is2GDownload = getProperty(GlobalConstants.SETTING_2G_DOWNLOAD);
	}
	
	/**
	 * A missing key reads as true, so on a fresh install is2GDownload becomes true even though
	 * GlobalConstants starts it at false.
	 */
	private boolean getProperty(String name) {
		return VelremexPreferences.getPreferences().getBoolean(name, true);
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			return activeNetInfo.isConnectedOrConnecting();
		}
		return false;
	}

	public static ApplicationContext getInstance() {
		return _instance;
	}
}
