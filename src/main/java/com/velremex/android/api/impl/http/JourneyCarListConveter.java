package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyCar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a JSON array of journey cars, sending each element's text through
 * JourneyCarConveter.parser.
 */
public class JourneyCarListConveter extends MessageConveter<List<JourneyCar>> {

	@Override
	public List<JourneyCar> convete(String json) {
		JSONArray jsonArray = createJSONArray(json);
		return parseList(jsonArray);
	}

	public static List<JourneyCar> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<JourneyCar> list = new ArrayList<JourneyCar>();
		// Elements that parse to null are left out. A JSONException prints its trace and returns
		// whatever was collected before it, and a null array returns null.
		try {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String job = array.getString(i);
				JourneyCar journey = JourneyCarConveter.parser(job);
				if (journey != null) {
					list.add(journey);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public static List<JourneyCar> parser(String json){
		JSONArray j = createJSONArray(json);
		return parseList(j);
	}

}
