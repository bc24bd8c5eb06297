/*
 * Parses the day schedules of a journey. parserObject maps one day object, including the weather
 * and icon fields for departure and destination, and hands each element of its activities array to
 * JourneyScheduleActivityParser. parser does the same over a whole JSON array of days.
 */
package com.velremex.bean.parser;

import com.velremex.bean.Schedule;
import com.velremex.bean.ScheduleActivity;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyScheduleParser extends IParser<Schedule> {

	public static Schedule parserObject(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		Schedule bean = new Schedule();
		bean.setId(getInt(jo, "id"));
		bean.setJnyid(getInt(jo, "jnyid"));
		bean.setOfDate(getDate(jo, "ofDate"));
		bean.setOfDay(getInt(jo, "ofDay"));
		bean.setWeek(getString(jo, "week"));
		bean.setExpand(getBoolean(jo, "expand"));
		bean.setDepCityName(getString(jo, "depCityName"));
		bean.setDepDetailAddress(getString(jo, "depName"));
		bean.setDepIcon1(getString(jo, "depIcon1"));
		bean.setDepIcon2(getString(jo, "depIcon2"));
		bean.setDepTemp(getString(jo, "depTemp"));
		bean.setDepWeather(getString(jo, "depWeather"));
		bean.setDesCityName(getString(jo, "desCityName"));
		bean.setDesDetailAddress(getString(jo, "desName"));
		bean.setDesIcon1(getString(jo, "desIcon1"));
		bean.setDesIcon2(getString(jo, "desIcon2"));
		bean.setDesTemp(getString(jo, "desTemp"));
		bean.setDesWeather(getString(jo, "desWeather"));
		// Each activity has its own try, so a non-object element is reported and skipped while the
		// others are still added.
		JSONArray array = getArrray(jo, "activities");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject o = array.getJSONObject(i);
					ScheduleActivity ac = JourneyScheduleActivityParser.parserObject(o);
					if(ac != null){
						bean.addActivity(ac);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return bean;
	}

	/**
	 * Returns null for empty or unparseable text; elements that throw are skipped, so the list can
	 * be shorter than the array, and it is empty for an empty array.
	 */
	public static List<Schedule> parser(String json){
		if (!StringUtils.isEmpty(json)) {
			JSONArray array = createJSONArray(json);
			if(array != null){
				List<Schedule> list = new ArrayList<Schedule>();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jo = array.getJSONObject(i);
						Schedule sch = parserObject(jo);
						if(sch != null){
							list.add(sch);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return list;
			}
		}
		return null;
	}
}
