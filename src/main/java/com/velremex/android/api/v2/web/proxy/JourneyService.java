package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.impl.http.JourneyConveter;
import com.velremex.android.api.impl.http.JourneyPageListConveter;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.JourneyApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.io.File;

/**
 * Every query here returns null when the web API or the journey API is missing, or when the server
 * code is not 0. Callers read result to tell these cases apart.
 */
public final class JourneyService extends AbstractService {
	
	public JourneyService() {
		super();
	}

	/**
	 * 查询旅程广场列表
	 * 
	 * @param page	分页页码
	 * @param orderby 排序参数
	 * @param result	请求结果
	 * @return 分页列表
	 */
	public JourneyPageList queryJourneySquare(int page, JourneySearchCondition.JourneyListOrderBy orderby, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			if(api == null) {
				return null;
			}
			// page and orderby are passed through without range or null checks.
			api.queryJourneySquare(page, orderby, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return JourneyPageListConveter.parser(result.getContent());
			}
		}
		return null;
	}

	/**
	 * 查询个人旅程列表
	 * @param userId	id
	 * @param page	分页页码
	 * @param journeyType 类型
	 * @param result	请求结果
	 * @return 个人旅程列表
	 */
	public JourneyPageList queryUserJourneyList(String userId, int page, JourneyType journeyType, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			if(api == null) {
				return null;
			}
			api.queryUserJourneyList(userId, page, journeyType, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return JourneyPageListConveter.parser(result.getContent());
			}
		}
		return null;
	}
	
	/**
	 * 搜索旅程
	 * @param condition 搜索条件
	 * @param result	请求结果
	 * @return 旅程分页列表
	 */
	public JourneyPageList searchJourney(JourneySearchCondition condition, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			if(api == null) {
				return null;
			}
			
			api.searchJourney(condition, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return JourneyPageListConveter.parser(result.getContent());
			}
		}
		return null;
	}
	
	/**
	 * 查询旅程详情 旅程id在Journey中
	 * @param journey	旅程信息
	 * @param result	请求结果
	 * @return 旅程信息
	 */
	public Journey queryJourneyInfo(Journey journey, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			// A null journey or a journey without an id sends no request. On STATUS_OK the reply is
			// parsed into the given journey, and that same object is returned.
			if(api != null && journey != null && journey.getId() != null) {
				api.queryJourneyInfo(journey.getId().longValue(), result);
				if(result.getCode() == BaseApi.STATUS_OK) {
					JourneyConveter.parserJson(result.getContent(), journey);
					return journey;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 查询旅程详情, 返回旅程信息
	 * @param journeyId	旅程id
	 * @param result	请求结果
	 * @return 旅程信息
	 */
	public Journey queryJourneyInfo(long journeyId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			if(api == null) {
				return null;
			}
			
			// Unlike the overload above, the id is not checked here. A reply with STATUS_OK yields
			// a new Journey.
			api.queryJourneyInfo(journeyId, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return JourneyConveter.parser(result.getContent());
			}
		}
		
		return null;
	}
	
	/**
	 * 根据团ID查询活动信息
	 * @param groupname 团ID
	 * @param result	请求结果
	 * @return  查询结果
	 */
	public Journey queryJourneyByGroupname(String groupname, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			// A null groupname returns null before any request, but an empty one is still sent.
			if(api == null || groupname == null) {
				return null;
			}
			api.queryJourneyInfo(groupname, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return JourneyConveter.parser(result.getContent());
			}
		}
		
		return null;
	}
	
	/**
	 * 保存旅程信息
	 * @param journey	旅程信息
	 * @param voice		语音文件
	 * @param result	请求结果
	 * @return 成功返回旅程信息，服务器返回的id会写入其中
	 */
	public Journey saveJourney(Journey journey, File voice, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			if(api == null || journey == null) {
				return null;
			}
			// voice is passed through as given.
			api.saveJourney(journey, voice, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				final String content = result.getContent();
				// A non-numeric reply still counts as success, and the journey keeps its old id.
				// For example, the reply "42" sets the id to 42.
				if(NumberUtils.isNumber(content)) {
					journey.setId(NumberUtils.toLong(content));
				}
			} else {
				return null;
			}
			return journey;
		}
		
		return null;
	}
	
	/**
	 * 点赞旅程
	 * @param journeyId	旅程ID
	 * @param result	请求结果
	 * @return 是否成功
	 */
	public boolean praiseJourney(long journeyId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			// Ids of zero or below are rejected without a request.
			if(api == null || journeyId <= 0) {
				return false;
			}
			api.praiseJourney(journeyId, result);
			
			return result.getCode() == BaseApi.STATUS_OK;
		}
		
		return false;
	}
	
	/**
	 * 删除旅程
	 * @param journeyId	旅程ID
	 * @param result	请求结果
	 * @return 删除结果
	 */
	public boolean deleteJourney(long journeyId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final JourneyApi api = webApi.getJourneyApi();
			if(api == null || journeyId <= 0) {
				return false;
			}
			api.deleteJourney(journeyId, result);
			
			return result.getCode() == BaseApi.STATUS_OK;
		}
		
		return false;
	}

	@Override
	public void unInitialize() {
		
	}

}
