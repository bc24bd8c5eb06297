/*
 * Lists, saves and deletes a journey's schedules and saves or deletes activity items over HTTP.
 * Each method checks its argument first, storing an error code and message in the ResultObject and
 * returning false without a request; otherwise it builds a parameter map holding the session and
 * the request data and returns mHttpExecutor's flag. Deletions put the id in the URL path and POST
 * only the session map.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ScheduleApiImpl extends BaseApi implements ScheduleApi {

	protected ScheduleApiImpl(ConnectConfig config) {
		super(config);
	}

	@Override
	public boolean queryScheduleList(long journeyId, ResultObject result) {
		boolean isOk = false;
		// A journey id of 0 or less is rejected with code ERROR_PARAMTER and no request is made.
		if (journeyId <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID错误");
		} else {

			// The journey id is added to the session map and encoded into the GET URL.
			Map<String, Object> sessionParameterMap = withSessionParameterMap();
			sessionParameterMap.put("jnyid", journeyId);

			String url = buildGetURL("/schedule/list", sessionParameterMap);
			isOk = mHttpExecutor.doGet(url, result);
		}

		return isOk;
	}

	@Override
	public boolean saveSchedule(Schedule info, ResultObject result) {
		boolean isOk = false;
		if (info == null) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("日程ID错误");
		} else {
			String url = buildPostURL("/schedule/save");
			// The schedule's own map receives the session entries and is posted, so its keys
			// become the request fields.
			Map<String, Object> sessionParameterMap = info.toMap();
			fillSessionToMap(sessionParameterMap);
			isOk = mHttpExecutor.doPost(url, sessionParameterMap, result);
		}
		return isOk;
	}

	@Override
	public boolean deleteSchedule(long id, ResultObject result) {
		boolean isOk = false;
		if (id <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("日程ID错误");
		} else {
			// The id is appended to the path, so id 12 posts to /schedule/delete/12.
			String url = buildPostURL("/schedule/delete/" + id);
			Map<String, Object> sessionParameterMap = withSessionParameterMap();
			isOk = mHttpExecutor.doPost(url, sessionParameterMap, result);
		}
		return isOk;
	}

	@Override
	public boolean saveScheduleActivityItem(ActivityItem item,
			File des_voice, ResultObject result) {
		boolean isOk = false;

		// Failures in this method report code -2, while the other methods of this class use
		// ERROR_PARAMTER.
		result.setCode(-2);

		if (item == null) {
			result.setContent("活动不能为空");
		} else {
			Map<String, File> desvoice = null;
			// The voice file is optional: without it desvoice stays null and the item is posted
			// with no file map.
			if (des_voice != null) {
				if (!des_voice.exists()) {
					result.setContent("活动语音描述" + des_voice.getName() + "不存在");
					// A named but missing file ends the call here with false and code -2, before
					// any URL is built.
					return isOk;
				}
				desvoice = new LinkedHashMap<String, File>();
				desvoice.put("desvoice", des_voice);
			}
			String url = buildPostURL("/activity/put");
			Map<String, Object> toMap = item.toMap();
			fillSessionToMap(toMap);
			isOk = mHttpExecutor.doPost(url, toMap, desvoice, result);
		}

		return isOk;
	}

	@Override
	public boolean deleteActivityItem(long id, ResultObject result) {
		boolean isOk = false;
		if (id <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("活动ID错误");
		} else {

			String url = buildPostURL("/activity/delete/" + id);
			Map<String, Object> sessionParameterMap = withSessionParameterMap();
			isOk = mHttpExecutor.doPost(url, sessionParameterMap, result);
		}
		return isOk;
	}

}
