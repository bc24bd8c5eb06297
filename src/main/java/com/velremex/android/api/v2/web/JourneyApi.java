package com.velremex.android.api.v2.web;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.ResultObject;

import java.io.File;

public interface JourneyApi {

	/**
	 * 行程搜索
	 * @return
	 */
	public boolean searchJourney(JourneySearchCondition condition,ResultObject result);
	
	/**
	 * 查询行程广场
	 * @param orderby
	 * @param pageno
	 * @param result
	 * @return
	 */
	public boolean queryJourneySquare(int pageno,JourneySearchCondition.JourneyListOrderBy orderby, ResultObject result);
	
	/**
	 * 查询个人行程列表
	 * @param username
	 * @param journeylisttype
	 * @param pageno
	 * @param result
	 * @return
	 */
	public boolean queryUserJourneyList(String username,int pageno, JourneyType journeylisttype, ResultObject result);
	
	/**
	 * 查询行程信息
	 * @param journeyid
	 * @param result
	 * @return
	 */
	public boolean queryJourneyInfo(long journeyid,ResultObject result);
	public boolean queryJourneyInfo(String journeygroupid,ResultObject result);
	
	
	public boolean deleteJourney(long journeyId ,ResultObject result);

	/**
	 * 保存或者修改行程
	 * @param journey
	 * @param voice
	 * @param result
	 * @return
	 */
	public boolean saveJourney(Journey journey,File voice,ResultObject result);

	public boolean praiseJourney(long journeyId ,ResultObject result);
}
