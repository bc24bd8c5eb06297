/*
 * Maps a JSON object onto a Schedule's own fields, such as its departure, destination and weather
 * id. A null object gives null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Schedule;

import org.json.JSONObject;

/**
 * 
 * ScheduleConveter
 */
public class ScheduleConveter extends MessageConveter<Schedule> {

	/**
	 * Activities and the two weather objects are not read here. ScheduleListConveter attaches them
	 * after calling this.
	 */
	public static Schedule parse(JSONObject obj) {
		Schedule bean = null;
		if(obj != null){
			bean = new Schedule();
			bean.setId(getLong(obj, "id"));
			bean.setJnyid(getLong(obj, "jnyid"));
			bean.setDeparture(getString(obj, "departure"));
			bean.setDestination(getString(obj, "destination"));
			bean.setWeatherid(getLong(obj, "weatherid"));
		}
		return bean;
	}
	
	@Override
	public Schedule convete(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
}
