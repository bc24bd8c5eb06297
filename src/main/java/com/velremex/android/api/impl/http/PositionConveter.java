/*
 * Maps a JSON object onto a Position with an id, a name, a full name and a pair of coordinates. A
 * null object gives null, and convete and parser share parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Position;

import org.json.JSONObject;

/**
 * 
 * PositionConveter
 */
public class PositionConveter extends MessageConveter<Position> {

	public static Position parse(JSONObject obj) {
		Position bean = null;
		if(obj != null){
			bean = new Position();
			bean.setId(getLong(obj, "id"));
			bean.setName(getString(obj, "name"));
			bean.setFullname(getString(obj, "fullname"));
			// "lot" and "lat" are read as doubles, unlike the id, which is read as a long.
			bean.setLot(getDouble(obj, "lot"));
			bean.setLat(getDouble(obj, "lat"));
		}
		return bean;
	}
	
	@Override
	public Position convete(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
	
	public static Position parser(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
}
