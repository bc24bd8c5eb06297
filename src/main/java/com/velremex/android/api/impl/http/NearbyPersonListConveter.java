/*
 * Converts a JSON array into a List of VelremexUser by passing each element string to
 * VelremexProfileConveter.conveterOfList. Null results are skipped, and a null array gives null
 * rather than an empty list.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 将消息转换成TotooleUser列表
 * NearbyPersonListConveter
 */
public class NearbyPersonListConveter extends MessageConveter<List<VelremexUser>>{

	public static List<VelremexUser> parseList(JSONArray objs){
		List<VelremexUser> list = null;
		if(objs != null){
			list = new ArrayList<VelremexUser>();
			try {
				int size = objs.length();
				for(int i=0; i < size; i++){
					// conveterOfList fills only the flat profile fields, so photos, journeys and
					// groups stay unset on these entries.
					VelremexUser obj =  VelremexProfileConveter.conveterOfList(objs.getString(i));
					if(obj != null)list.add(obj);
				}
			} catch (JSONException e) {
				// A bad element ends the whole call with an IllegalArgumentException, not a
				// partial list.
				throw new IllegalArgumentException(e);
			}
		}
		return list;
	}
	
	@Override
	public List<VelremexUser> convete(String json) {
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
}
