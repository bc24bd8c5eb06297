/*
 * Parses a JSON array of group members, converting each element through GroupUserConveter.parser;
 * JourneyTeamTotalConveter uses it for its members array.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexGroupMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupUserListConveter extends MessageConveter<List<VelremexGroupMember>> {

	@Override
	public List<VelremexGroupMember> convete(String json) {
		JSONArray array = createJSONArray(json);
		return parseList(array);
	}

	public static List<VelremexGroupMember> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<VelremexGroupMember> list = new ArrayList<VelremexGroupMember>();
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String job = array.getString(i);
				// Elements that are empty or not a JSON object come back null and are skipped, so
				// the list can be shorter than the array. A JSONException ends the loop but still
				// returns the partial list.
				VelremexGroupMember bean = GroupUserConveter.parser(job);
				if (bean != null) {
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public static List<VelremexGroupMember> parser(String json){
		JSONArray array = createJSONArray(json);
		return parseList(array);
	}
	
}
