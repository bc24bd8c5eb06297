/*
 * Parses a JSON array of journey parties, converting each element's text with
 * JourneyPartiesConveter.parser.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyParties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JourneyPartiesListConveter extends MessageConveter<List<JourneyParties>> {

	@Override
	public List<JourneyParties> convete(String json) {
		JSONArray array = createJSONArray(json);
		return parseList(array);
	}

	public static List<JourneyParties> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<JourneyParties> list = new ArrayList<JourneyParties>();
		// Elements that come back null are dropped. A JSONException prints its trace and returns
		// the items gathered so far, and a null array returns null instead of an empty list.
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String job = array.getString(i);
				JourneyParties bean = JourneyPartiesConveter.parser(job);
				if (bean != null) {
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public static List<JourneyParties> parser(String json){
		JSONArray array = createJSONArray(json);
		return parseList(array);
	}

}
