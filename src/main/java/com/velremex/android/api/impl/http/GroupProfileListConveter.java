/*
 * Parses a JSON array of group profiles into a list, passing each element's text to
 * GroupProfileConveter.parser so every item also gets its admin jid.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupProfileListConveter extends MessageConveter<List<VelremexGroup>> {

	@Override
	public List<VelremexGroup> convete(String json) {
		JSONArray array = createJSONArray(json);
		return parseList(array);
	}

	public static List<VelremexGroup> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<VelremexGroup> list = new ArrayList<VelremexGroup>();
		// A JSONException stops the loop and is printed, and the items collected so far are
		// returned; a null array gives null, not an empty list.
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String job = array.getString(i);
				VelremexGroup group = GroupProfileConveter.parser(job);
				if (group != null) {
					list.add(group);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	
	public static List<VelremexGroup> parser(String json){
		JSONArray array = createJSONArray(json);
		return parseList(array);
	}
	
}
