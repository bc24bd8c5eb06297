/*
 * Fetches a journey's member list and its team totals through the team web API, and turns a
 * STATUS_OK reply into objects with the matching converters. Both methods skip the request when
 * the journey id is zero or less. They return null in that case and for any other reply code.
 */
package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.JourneyTeamTotal;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.impl.http.GroupUserListConveter;
import com.velremex.android.api.impl.http.JourneyTeamTotalConveter;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.TeamApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.util.List;

public final class JourneyTeamService extends AbstractService {
	
	public JourneyTeamService() {
		super();
	}
	
	/**
	 * 查询旅程参与人
	 * @param journeyId	活动ID
	 * @param result	请求结果
	 * @return 参与人列表
	 */
	public List<VelremexGroupMember> queryJourneyMemberList(long journeyId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null && journeyId > 0) {
			final TeamApi api = webApi.getTeamApi();
			api.queryJourneyMemberList(journeyId, result);
			// Only STATUS_OK is parsed. STATUS_NO_DATA also yields null here, so an empty member
			// list and a failure look the same to the caller.
			if(result.getCode() == BaseApi.STATUS_OK) {
				return GroupUserListConveter.parser(result.getContent());
			}
		}
		return null;
	}
	
	/**
	 * 查询旅程团队总计信息
	 * @param journeyId	活动ID
	 * @param result	请求结果
	 * @return  总计信息
	 */
	public JourneyTeamTotal queryJourneyTeamTotal(long journeyId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null && journeyId > 0) {
			final TeamApi api = webApi.getTeamApi();
			api.queryJourneyTeamTotal(journeyId, result);
			// result keeps the reply code and content, so a caller can read why null came back.
			if(result.getCode() == BaseApi.STATUS_OK) {
				return JourneyTeamTotalConveter.parser(result.getContent());
			}
		}
		return null;
	}

	@Override
	public void unInitialize() {
		// TODO 释放组件资源
	}

}
