/*
 * Fills an ActivityItem from JSON. The shared fillBean copies the flat fields. Only the
 * string-based path, parser, also decodes the nested "activityposition" through PositionConveter,
 * so parse(JSONObject) returns items without a position.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.ActivityItem;

import org.json.JSONObject;

/**
 * 
 * ScheduleActivityConveter
 */
public final class ScheduleActivityConveter extends MessageConveter<ActivityItem> {

	public static ActivityItem parse(JSONObject obj) {
		ActivityItem bean = null;
		if(obj != null){
			bean = new ActivityItem();
			fillBean(obj, bean);
		}
		return bean;
	}
	
	/**
	 * Silently does nothing if either argument is null, which lets parser call it with an object
	 * that may be null.
	 */
	private static void fillBean(JSONObject obj, ActivityItem bean){
		if(obj == null || bean == null)return;
		bean.setId(getLong(obj, "id"));
		bean.setShdid(getLong(obj, "shdid"));
		bean.setActivityplace(getLong(obj, "activityplace"));
		bean.setContents(getString(obj, "contents"));
		bean.setActivitytype(getLong(obj, "activitytype"));
		// "begintime", "endtime" and "remindtime" go through getDate, while "advance" and
		// "duration" are read as longs.
		bean.setBegintime(getDate(obj, "begintime"));
		bean.setEndtime(getDate(obj, "endtime"));
		bean.setAdvance(getLong(obj, "advance"));
		bean.setRemindtime(getDate(obj, "remindtime"));
		bean.setRegionid(getLong(obj, "regionid"));
		bean.setVendorname(getString(obj, "vendorname"));
		bean.setRemark(getString(obj, "remark"));
		bean.setVoice(getString(obj, "voice"));
		bean.setDuration(getLong(obj, "duration"));
	}
	
	@Override
	public ActivityItem convete(String json) {
		// A fresh item is always returned, even when the JSON yields no object. In that case its
		// fields are simply never set.
		ActivityItem bean = new ActivityItem();
		parser(json, bean);
		return bean;
	}
	
	/**
	 * Fills a bean the caller already owns, so values it held are overwritten only for the keys
	 * set here.
	 */
	public void convete(String json, ActivityItem bean) {
		parser(json, bean);
	}
	
	public static void parser(String json, ActivityItem bean) {
		JSONObject data = createJSONObject(json);
		fillBean(data, bean);
		// The guard keeps the position lookup from running when no JSON object was produced.
		if(data != null)
			bean.setActivityposition(new PositionConveter().convete(getString(data, "activityposition")));
	}
}
