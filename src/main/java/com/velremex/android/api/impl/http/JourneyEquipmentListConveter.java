/*
 * Parses a JSON array of journey equipment, converting each element's text with
 * JourneyEquipmentConveter.parser.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyEquipment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class JourneyEquipmentListConveter extends MessageConveter<List<JourneyEquipment>> {

	@Override
	public List<JourneyEquipment> convete(String json) {
		JSONArray jsonArray = createJSONArray(json);
		return parseList(jsonArray);
	}

	public static List<JourneyEquipment> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<JourneyEquipment> list = new ArrayList<JourneyEquipment>();
		// Null items are skipped, and a JSONException prints its trace and returns the partial
		// list. A null array returns null, while malformed array text throws
		// IllegalArgumentException in createJSONArray.
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String job = array.getString(i);
				JourneyEquipment journey = JourneyEquipmentConveter.parser(job);
				if (journey != null) {
					list.add(journey);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public static List<JourneyEquipment> parser(String json){
		JSONArray j = createJSONArray(json);
		return parseList(j);
	}

}
