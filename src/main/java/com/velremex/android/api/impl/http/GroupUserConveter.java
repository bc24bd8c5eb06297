/*
 * Maps one group member JSON object onto a VelremexGroupMember; convete and the static parser both
 * parse the text first and then share parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexGroupMember;

import org.json.JSONObject;

/**
 * 
 {
"groupname":"#成都新年会#",
"username":"...",
"nickname":"...",
"role":1,
"remark":"2",
"carcount":2,
"equcount":2,
"prtcount":1 
}
 *
 */
public final class GroupUserConveter extends MessageConveter<VelremexGroupMember> {

	@Override
	public VelremexGroupMember convete(String json) {
		final JSONObject job = createJSONObject(json);
		return parse(job);
	}

	/**
	 * Returns null when the object is null, which covers empty or malformed text because
	 * createJSONObject yields null for those. role and the three count fields are Long and stay
	 * null when their key is missing.
	 */
	public static VelremexGroupMember parse(final JSONObject job) {
		if (job==null) {
			return null;
		}
		VelremexGroupMember bean = new VelremexGroupMember();
		bean.setGroupname(getString(job, "groupname"));
		bean.setUsername(getString(job, "username"));
		bean.setNickname(getString(job, "nickname"));
		bean.setRole(getLong(job, "role"));
		bean.setRemark(getString(job, "remark"));
		bean.setCarcount(getLong(job, "carcount"));
		bean.setEqucount(getLong(job, "equcount"));
		bean.setPrtcount(getLong(job, "prtcount"));
		
		return bean;
	}
	
	public static VelremexGroupMember parser(String json){
		JSONObject obj = createJSONObject(json);
		return parse(obj);
	}

}
