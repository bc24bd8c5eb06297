package com.velremex.android.api.v2.web;

import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.RoleType;

/**
 * Journey membership queries and role changes. journeyId must be positive. setRole also needs a
 * member and a role.
 */
public interface TeamApi {

	/**
	 * 查询行程成员数量
	 * 
	 * @param journeyId
	 * @param result
	 * @return
	 */
	boolean queryJourneyTeamTotal(long journeyId, ResultObject result);

	/**
	 * 查询行程成员列表
	 * 
	 * @param journeyId
	 * @param result
	 * @return
	 */
	boolean queryJourneyMemberList(long journeyId, ResultObject result);

	/**
	 * 设置角色
	 * @param journeyId
	 * @param member
	 * @param role
	 * @param result
	 * @return
	 */
	boolean setRole(long journeyId, String member, RoleType role,
			ResultObject result);
}
