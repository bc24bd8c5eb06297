/*
 * Maps one schedule activity object to a ScheduleActivity, with the title read from "subject", and
 * returns null for a null object; JourneyScheduleParser calls it once per entry of a day's
 * activities array.
 */
package com.velremex.bean.parser;

import com.velremex.bean.ScheduleActivity;

import org.json.JSONObject;

public class JourneyScheduleActivityParser extends IParser<ScheduleActivity> {

	public static ScheduleActivity parserObject(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		ScheduleActivity bean = new ScheduleActivity();
		bean.setId(getInt(jo, "id"));
		bean.setSid(getInt(jo, "sid"));
		bean.setTitle(getString(jo, "subject"));
		bean.setDescribe(getString(jo, "describe"));
		bean.setAtype(getInt(jo, "atype"));
		bean.setBeginTime(getDate(jo, "beginTime"));
		bean.setEndTime(getDate(jo, "endTime"));
		return bean;
	}

}
