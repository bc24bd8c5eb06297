/*
 * Converts a JSON array into a List of Journey by passing each element, read as a string, to
 * JourneyConveter.conveterOfList. Elements that yield null are left out, and a null array yields
 * null rather than an empty list.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Journey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 将消息转换成Journey列表
 * NearbyJourneyListConveter
 */
public class NearbyJourneyListConveter extends MessageConveter<List<Journey>>{

	public static List<Journey> parseList(JSONArray objs){
		List<Journey> list = null;
		if(objs != null){
			list = new ArrayList<Journey>();
			try {
				int size = objs.length();
				for(int i=0; i < size; i++){
					Journey obj =  JourneyConveter.conveterOfList(objs.getString(i));
					if(obj != null)list.add(obj);
				}
			} catch (JSONException e) {
				// One unreadable element aborts the whole call instead of returning the entries
				// parsed so far.
				throw new IllegalArgumentException(e);
			}
		}
		return list;
	}
	
	@Override
	public List<Journey> convete(String json) {
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
}
