/*
 * Converts a JSON array into a List of Schedule. Each element is read as an object so that the
 * same object feeds ScheduleConveter for the flat fields and also supplies the nested
 * "activities", "weather1" and "weather2" strings.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ScheduleListConveter
 */
public class ScheduleListConveter extends MessageConveter<List<Schedule>>{

	public static List<Schedule> parseList(JSONArray objs){
		List<Schedule> list = null;
		if(objs != null){
			list = new ArrayList<Schedule>();
			try {
				int size = objs.length();
				for(int i=0; i < size; i++){
					// getJSONObject is used instead of getString so the nested keys can be read
					// from the element directly.
					JSONObject temp = objs.getJSONObject(i);
					Schedule obj =  ScheduleConveter.parse(temp);
					obj.addActivities(ActivityListConveter.parser(getString(temp, "activities")));
					// "weather1" becomes the departure-side weather and "weather2" the
					// destination-side one, each parsed by WeatherConveter.
					obj.setFromWeather(WeatherConveter.parser(getString(temp, "weather1")));
					obj.setToWeather(WeatherConveter.parser(getString(temp, "weather2")));
					list.add(obj);
				}
			} catch (JSONException e) {
				// A JSONException ends the loop, and the schedules already added are still
				// returned.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	@Override
	public List<Schedule> convete(String json) {
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
	
	public static List<Schedule> parser(String json){
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
}
