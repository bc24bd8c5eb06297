package com.velremex.android.api.v2.web;

/**
 * 
 * api接口
 * 
 */
public interface VelremexWebApi {

	/**
	 * 用户验证
	 * 
	 * @return
	 */
	UserAuthorizationApi getUserAuthorizationApi();

	/**
	 * 行程
	 * 
	 * @return
	 */
	JourneyApi getJourneyApi();

	/**
	 * 用户行程
	 * 
	 * @return
	 */
	JourneyUserApi getJourneyUserApi();

	/**
	 * 日程
	 * 
	 * @return
	 */
	ScheduleApi getScheduleApi();

	/**
	 * 成员
	 * 
	 * @return
	 */
	TeamApi getTeamApi();

	/**
	 * 用户
	 * 
	 * @return
	 */
	UserApi getUserApi();

	/**
	 * 开销
	 * 
	 * @return
	 */
	ExpensesApi getExpensesApi();

	/**
	 * 资源
	 * 
	 * @return
	 */
	ResourceApi getResourceApi();

	/**
	 * 小组
	 * 
	 * @return
	 */
	GroupWebApi getGroupWebApi();

	/**
	 * nearby
	 * 
	 * @return
	 */
	NearbyWebApi getNearbyWebApi();

	/**
	 * 设置session
	 */
	void setSession(String session);
}
