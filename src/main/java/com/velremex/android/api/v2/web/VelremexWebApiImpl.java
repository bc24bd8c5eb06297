/*
 * Holds a single static instance that creates every web service object with one shared
 * ConnectConfig and hands them out through getters. initialize builds the instance on its first
 * call and returns it afterwards; defaultWebApi returns the same field, so it yields null until
 * initialize has run. setSession forwards to the static BaseApi.setSession rather than to any one
 * service.
 */
package com.velremex.android.api.v2.web;

import android.content.Context;

import com.velremex.android.api.v2.config.ConnectConfig;

public final class VelremexWebApiImpl implements VelremexWebApi {

	static VelremexWebApiImpl _instance;

	static String TAG = "VelremexApiImpl";
	private UserAuthorizationApi mUserAuthorizationApi;
	private UserApi mUserApi;
	private JourneyApi mJourneyApi;
	private ScheduleApi mScheduleApi;
	private TeamApi mTeamApi;
	private ExpensesApi mExpensesApi;
	private ResourceApi mResourceApi;
	private JourneyUserApi mJourneyUserApi;

	private GroupWebApi mGroupWebApi;

	private NearbyWebApi nearbyWebApi;

	private VelremexWebApiImpl(Context context) {
		// The context is only checked here, never stored; a null one throws before any service is
		// created.
		if (context == null) {
			throw new RuntimeException("ConnectConfig or Context is null");
		}
		// All services receive this same config object, built from defaultConfig rather than from
		// the context.
		ConnectConfig connectConfig = ConnectConfig.defaultConfig();
		mUserAuthorizationApi = new UserAuthorizationImpl(connectConfig);
		mUserApi = new UserApiImpl(connectConfig);
		mJourneyApi = new JourneyApiImpl(connectConfig);
		mScheduleApi = new ScheduleApiImpl(connectConfig);
		mTeamApi = new TeamApiImpl(connectConfig);
		mExpensesApi = new ExpensesApiImpl(connectConfig);
		mResourceApi = new ResourceApiImpl(connectConfig);
		mJourneyUserApi = new JourneyUserApiImpl(connectConfig);
		mGroupWebApi = new GroupWebApiImpl(connectConfig);
		nearbyWebApi = new NearbyWebApiImpl(connectConfig);
	}

	public static VelremexWebApi initialize(Context context) {
		// Once set, the instance is returned as is, so a later call's context is not checked or
		// used.
		if (_instance == null) {
			_instance = new VelremexWebApiImpl(context);
		}
		return _instance;
	}

	@Override
	public void setSession(String session) {
		BaseApi.setSession(session);
	}

	/**
	 * 获取已初始化的实例
	 * 
	 * @return
	 */
	public static VelremexWebApiImpl defaultWebApi() {
		return _instance;
	}

	@Override
	public UserAuthorizationApi getUserAuthorizationApi() {
		return mUserAuthorizationApi;
	}

	@Override
	public JourneyApi getJourneyApi() {
		return mJourneyApi;
	}

	@Override
	public ScheduleApi getScheduleApi() {
		return mScheduleApi;
	}

	@Override
	public TeamApi getTeamApi() {
		return mTeamApi;
	}

	@Override
	public UserApi getUserApi() {
		return mUserApi;
	}

	@Override
	public ExpensesApi getExpensesApi() {
		return mExpensesApi;
	}

	@Override
	public ResourceApi getResourceApi() {
		return mResourceApi;
	}

	@Override
	public JourneyUserApi getJourneyUserApi() {
		return mJourneyUserApi;
	}

	@Override
	public GroupWebApi getGroupWebApi() {
		return mGroupWebApi;
	}

	@Override
	public NearbyWebApi getNearbyWebApi() {
		return nearbyWebApi;
	}

}
