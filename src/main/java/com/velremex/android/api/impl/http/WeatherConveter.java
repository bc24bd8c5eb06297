/*
 * Maps a JSON object onto a Weather bean with a region, a day, a date, two icons, a description
 * and a temperature. A null object gives null, and convete and parser share parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Weather;

import org.json.JSONObject;

/**
 * 
 * WeatherConveter
 */
public final class WeatherConveter extends MessageConveter<Weather> {

	public static Weather parse(JSONObject obj) {
		Weather bean = null;
		if(obj != null){
			bean = new Weather();
			bean.setId(getLong(obj, "id"));
			// "rgnid" and "ofday" are read as ints, while "id" is read as a long.
			bean.setRgnid(getInt(obj, "rgnid"));
			bean.setWind(getString(obj, "wind"));
			bean.setOfday(getInt(obj, "ofday"));
			// "ofdate" is read through getDate, so its format follows that helper.
			bean.setOfdate(getDate(obj, "ofdate"));
			bean.setIcon2(getString(obj, "icon2"));
			bean.setIcon1(getString(obj, "icon1"));
			bean.setWeather(getString(obj, "weather"));
			bean.setTemperature(getString(obj, "temperature"));
		}
		return bean;
	}
	
	@Override
	public Weather convete(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
	
	/**
	 * ScheduleListConveter calls this for each schedule's two weather entries.
	 */
	public static Weather parser(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
}
