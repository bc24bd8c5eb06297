/*
 * Turns a JSON array into a List of Parties. Each element is read as a string and parsed again
 * through PartiesConveter.parser. A null array yields null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Parties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * PartiesListConveter
 */
public final class PartiesListConveter extends MessageConveter<List<Parties>> {

	public static List<Parties> parseList(JSONArray objs) {
		List<Parties> list = null;
		if(objs != null){
			list = new ArrayList<Parties>();
			try {
				int size = objs.length();
				for(int i=0; i < size; i++){
					Parties obj =  PartiesConveter.parser(objs.getString(i));
					// Elements that PartiesConveter returns as null are skipped, so the list can
					// be shorter than the array.
					if(obj != null)list.add(obj);
				}
			} catch (JSONException e) {
				// A JSONException stops the loop, and the list returns with only the elements
				// added before the failure.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	@Override
	public List<Parties> convete(String json) {
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
	
	public static List<Parties> parser(String json){
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}

}
