/*
 * Queries a journey's member count and member list over GET and changes a member's role over POST.
 * Every method rejects a journey id of 0 or below with ERROR_PARAMTER and returns false without a
 * request; otherwise it returns mHttpExecutor's flag.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.RoleType;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.util.Map;

public final class TeamApiImpl extends BaseApi implements TeamApi {

	protected TeamApiImpl(ConnectConfig config) {
		super(config);
	}

	@Override
	public boolean queryJourneyTeamTotal(long journeyId, ResultObject result) {
		boolean isOk = false;
		if (journeyId <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
		} else {
			Map<String, Object> sessionParameterMap = withSessionParameterMap();
			sessionParameterMap.put("jnyid", journeyId);
			String url = buildGetURL("/member/total", sessionParameterMap);
			isOk = mHttpExecutor.doGet(url, result);
		}
		return isOk;
	}

	@Override
	public boolean setRole(long journeyId,String member, RoleType role,
			ResultObject result) {
		boolean isOk;
		// A null role or member is refused here too, with the same code and message as a bad
		// journey id.
		if (journeyId <= 0 || role == null || member == null) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
			isOk = false;
		} else {
			String url = buildPostURL("/member/setrole");
			
			// role, jnyid and member are added on top of the entries from withSessionParameterMap.
			Map<String, Object> params = withSessionParameterMap();
			params.put("role", role.getCode());
			params.put("jnyid", journeyId);
			params.put("member", member);
			isOk = mHttpExecutor.doPost(url, params, result);
		}
		return isOk;
	}

	@Override
	public boolean queryJourneyMemberList(long journeyId, ResultObject result) {
		boolean isOk;
		if (journeyId <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
			isOk = false;
		} else {
			Map<String, Object> params = CollectionUtils.toMap("jnyid",
					journeyId);
			fillSessionToMap(params);
			String url = buildGetURL("/member/list", params);
			isOk = mHttpExecutor.doGet(url, result);
		}
		return isOk;
	}

}
