/*
 * Maps a JSON object onto a UserPhotos bean. A null object gives null, and both convete and parser
 * go through parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.UserPhotos;

import org.json.JSONObject;

/**
 * 
 * UserPhotosConveter
 */
public final class UserPhotosConveter extends MessageConveter<UserPhotos> {

	public static UserPhotos parse(JSONObject obj) {
		UserPhotos bean = null;
		if(obj != null){
			bean = new UserPhotos();
			bean.setId(getLong(obj, "id"));
			// "indexof" is read as a long, while "isface" stays a string.
			bean.setIndexof(getLong(obj, "indexof"));
			bean.setIsface(getString(obj, "isface"));
			bean.setIcon(getString(obj, "icon"));
			bean.setPhoto(getString(obj, "photo"));
			bean.setOriginal(getString(obj, "original"));
			bean.setOwner(getString(obj, "owner"));
		}
		return bean;
	}
	
	@Override
	public UserPhotos convete(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
	
	public static UserPhotos parser(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
}
