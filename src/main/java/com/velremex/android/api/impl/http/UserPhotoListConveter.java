/*
 * Turns a JSON array into a List of UserPhotos by parsing each element string with
 * UserPhotosConveter.parser. Null results are skipped, and a null array yields null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.UserPhotos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * UserPhotoListConveter
 */
public final class UserPhotoListConveter extends MessageConveter<List<UserPhotos>> {

	public static List<UserPhotos> parseList(JSONArray objs) {
		List<UserPhotos> list = null;
		if(objs != null){
			list = new ArrayList<UserPhotos>();
			try {
				int size = objs.length();
				for(int i=0; i < size; i++){
					UserPhotos obj =  UserPhotosConveter.parser(objs.getString(i));
					if(obj != null)list.add(obj);
				}
			} catch (JSONException e) {
				// A JSONException stops the loop, and the list returns holding only the photos
				// read before it.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	@Override
	public List<UserPhotos> convete(String json) {
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
	
	/**
	 * VelremexProfileConveter calls this for the "photos" value of a profile.
	 */
	public static List<UserPhotos> parser(String json){
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}

}
