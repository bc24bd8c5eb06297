/*
 * Parses a JSON array of journeys with JourneyConveter.conveterOfList, so list items carry only
 * flat fields, without a departure position or organizer data.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Journey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class JourneyListConveter extends MessageConveter<List<Journey>> {

	@Override
	public List<Journey> convete(String json) {
		JSONArray jsonArray = createJSONArray(json);
		return parseList(jsonArray);
	}

	public static List<Journey> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<Journey> list = new ArrayList<Journey>();
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String job = array.getString(i);
				Journey journey = JourneyConveter.conveterOfList(job);
				if (journey != null) {
					list.add(journey);
				}
			}
		} catch (JSONException e) {
			// Elements that are empty or malformed come back null and are skipped. Unlike the
			// sibling list converters, a JSONException here aborts with IllegalArgumentException
			// instead of returning a partial list.
			throw new IllegalArgumentException(e);
		}

		return list;
	}
	
	public static List<Journey> parser(String json){
		JSONArray obj = createJSONArray(json);
		return parseList(obj);
	}

}
