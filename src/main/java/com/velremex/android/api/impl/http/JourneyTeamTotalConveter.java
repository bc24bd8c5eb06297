/*
 * Reads a journey team summary: six Long counters from keys such as carCount and womanCount, plus
 * a members array parsed into group members by GroupUserListConveter. convete and the static
 * parser do the same work, and both return null when the text is empty or not a JSON object.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyTeamTotal;
import com.velremex.android.api.VelremexGroupMember;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * ListTeamMember.json
 * <br/>
 {
"carCount":2,
"emptyseatCount":3,
"manCount":1,
"memberCount":1,
"passbyCount":0,
"womanCount":0,
"members":[
{
"nickname":"..."
,
"remark":"37",
"role":2,
"uid":"...",
"voice":"",
"duration":0
}
]
}
 *
 */
public final class JourneyTeamTotalConveter extends MessageConveter<JourneyTeamTotal> {
	
	@Override
	public JourneyTeamTotal convete(String json) {
		final JSONObject job = createJSONObject(json);
		if (job==null) {
			return null;
		}
		JourneyTeamTotal bean = new JourneyTeamTotal();
		bean.setCarCount(getLong(job, "carCount"));
		bean.setEmptyseatCount(getLong(job, "emptyseatCount"));
		bean.setManCount(getLong(job, "manCount"));
		bean.setMemberCount(getLong(job, "memberCount"));
		bean.setPassbyCount(getLong(job, "passbyCount"));
		bean.setWomanCount(getLong(job, "womanCount"));
		// members is read as JSON array text; the sample's one-entry array yields a list of one
		// VelremexGroupMember.
		List<VelremexGroupMember> members = GroupUserListConveter.parser(getString(job, "members"));
		// A missing members array becomes an immutable empty list, so setMembers never receives
		// null, but nothing can be added to that list.
		if(members==null){
			members = Collections.emptyList();
		}
		bean.setMembers(members);
		return bean;
	}
	
	

	public static JourneyTeamTotal parser(String json) {
		final JSONObject job = createJSONObject(json);
		if (job==null) {
			return null;
		}
		JourneyTeamTotal bean = new JourneyTeamTotal();
		bean.setCarCount(getLong(job, "carCount"));
		bean.setEmptyseatCount(getLong(job, "emptyseatCount"));
		bean.setManCount(getLong(job, "manCount"));
		bean.setMemberCount(getLong(job, "memberCount"));
		bean.setPassbyCount(getLong(job, "passbyCount"));
		bean.setWomanCount(getLong(job, "womanCount"));
		// The same null-to-empty rule as in convete applies here.
		List<VelremexGroupMember> members = GroupUserListConveter.parser(getString(job, "members"));
		if(members==null){
			members = Collections.emptyList();
		}
		bean.setMembers(members);
		return bean;
	}
}
