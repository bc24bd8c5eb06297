/*
 * Journey client: searching, the journey square, a user's journey list, and fetching, deleting or
 * praising a journey all go out as GET requests with the session id in the query string. Saving
 * posts multipart form data with an optional voice file. queryJourneySquare sends nothing itself:
 * it builds a search condition and delegates to searchJourney. Each method returns the executor's
 * success flag, or false with ERROR_PARAMTER after a failed argument check.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JourneyApiImpl extends BaseApi implements JourneyApi {

	protected JourneyApiImpl(ConnectConfig config) {
		super(config);
	}
	
	/**
	 * 搜索行程
	 * 
	 * @return
	 */
	@Override
	public boolean searchJourney(JourneySearchCondition condition, ResultObject result) {
		boolean success = false;
		if (condition == null) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("搜索参数错误");
		} else {
			Map<String,Object> param = condition.toMap();
			// This has the same effect as fillSessionToMap: the session id overrides any "_id" key
			// from the condition's map.
			param.put(SESSION, getSession());
			
			String url = this.buildGetURL("/journey/search",param);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}

	@Override
	public boolean queryJourneySquare(int pageno,
			JourneySearchCondition.JourneyListOrderBy orderby, ResultObject result) {
		boolean success = false;
		// Page zero is accepted; a negative page or a null order sends nothing.
		if (pageno >= 0 && orderby != null) {
			JourneySearchCondition conditon = new JourneySearchCondition(orderby);
			conditon.setPage(pageno);
			
			success = searchJourney(conditon,result);
		} else {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程广场参数错误");
		}
		return success;
	}

	@Override
	public boolean queryUserJourneyList(String useraccount, int pageno,
			JourneyType type, ResultObject result) {
		String url;
		// No argument is checked here. With a null account the type is optional. With an account,
		// type must be non-null, since getType is called on it directly. For account "u" and page
		// 2, the query is ?_id=session&username=u&page=2, followed by type, in that order.
		Map<String,Object> params = withSessionParameterMap();
		if (useraccount == null){
			params.put("page", pageno);
			if (type != null) {
				params.put("type", type.getType());
			}
			url = buildGetURL("/journey/userlist",params);
		}else{
			params.put("username", useraccount);
			params.put("page", pageno);
			params.put("type", type.getType());
			url = buildGetURL("/journey/userlist", params );
		}
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean queryJourneyInfo(long journeyid, ResultObject result) {
		boolean success  = false;
		if (journeyid <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
		} else {
			Map<String,Object> map = withSessionParameterMap();
			String url = this.buildGetURL("/journey/get/"+journeyid,map);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}
	

	@Override
	public boolean queryJourneyInfo(String journeygroupid, ResultObject result) {
		boolean success = false;
		if (StringUtils.isEmpty(journeygroupid)) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程组ID错误");
		} else {
			Map<String,Object> map = withSessionParameterMap();
			// The group id becomes a path segment, so it must be alphanumeric or buildGetURL
			// throws.
			String url = this.buildGetURL("/journey/group/get/"+journeygroupid,map);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}

	
	@Override
	public boolean deleteJourney(long journeyid, ResultObject result) {
		boolean success  = false;
		if (journeyid <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
		} else {
			Map<String,Object> map = withSessionParameterMap();
			// Deletion is sent as a GET with the session in the query string;
			// GroupWebApiImpl.deleteGroupJourney reaches the same path by POST.
			String url = this.buildGetURL("/journey/delete/"+journeyid,map);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}
	
	@Override
	public boolean saveJourney(Journey journey, File voice, ResultObject result) {
		boolean success = false;
		// This is set first so both early returns carry ERROR_PARAMTER. Once the request is sent,
		// every path through doPost writes its own code over it.
		result.setCode(ERROR_PARAMTER);
		if (journey == null ) {
			result.setContent("行程不能为空");
		} else {
			Map<String, File> files = null;
			
			Map<String, Object> map = journey.toMap();
			fillSessionToMap(map);
			
			if (voice != null ) {
				if (voice.exists()) {
					files = new LinkedHashMap<String, File>();
					files.put("desvoice", voice);
				} else { /* 如果指定了语音但是没有传进来 */
					result.setContent("行程语音描述" + voice.getName() + "不存在");
					return success;
				}
			}
			
			String url = buildPostURL("/journey/save");
			success = mHttpExecutor.doPost(url,map,files, result);
		}
		return success;
	}

	@Override
	public boolean praiseJourney(long journeyId, ResultObject result) {
		boolean success = false;
		if (journeyId <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
		} else {
			Map<String,Object> map = withSessionParameterMap();
			String url = this.buildGetURL("/journey/praise/"+journeyId,map);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}

}
