/*
 * Wraps the schedule web API for a journey's day plans and their activity items, covering listing,
 * saving and deleting. Each method sends one request through getScheduleApi(), whose reply code
 * and content land in the caller's ResultObject, and reads STATUS_OK as success. Saves update the
 * caller's object in place: a schedule gets the numeric id from the reply, and an activity item is
 * filled by the converter.
 */
package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.impl.http.ScheduleActivityConveter;
import com.velremex.android.api.impl.http.ScheduleListConveter;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.ScheduleApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ScheduleService extends AbstractService {
	
	public ScheduleService() {
		super();
	}

	/**
	 * 查询旅程日程安排列表，包括旅程日程中的活动子项
	 * @param journeyId	旅程id
	 * @param result	请求结果
	 * @return 日程列表
	 */
	public List<Schedule> queryScheduleList(long journeyId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final ScheduleApi api = webApi.getScheduleApi();
			// A missing API or an id of zero or less returns null without a request, the same
			// value a failed request gives.
			if(api == null || journeyId <= 0) {
				return null;
			}
			api.queryScheduleList(journeyId, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return ScheduleListConveter.parser(result.getContent());
			} else if(result.getCode() == BaseApi.STATUS_NO_DATA) {
				// No data gives a new, empty mutable list, so callers can tell an empty journey
				// from a failure, which returns null.
				return new ArrayList<Schedule>();
			}
		}
		
		return null;
	}
	
	/**
	 * 删除旅程日程
	 * 
	 * @param scheduleId 日程id
	 * @param result	请求结果
	 * @return 是否成功
	 */
	public boolean deleteSchedule(long scheduleId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final ScheduleApi api = webApi.getScheduleApi();
			if(api == null || scheduleId <= 0) {
				return false;
			}
			api.deleteSchedule(scheduleId, result);
			
			return result.getCode() == BaseApi.STATUS_OK;
		}
		
		return false;
	}
	
	/**
	 * 保存旅程日程
	 * @param schedule	日程信息
	 * @param result	请求结果
	 * @return 请求结果
	 */
	public boolean saveSchedule(Schedule schedule, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final ScheduleApi api = webApi.getScheduleApi();
			if(api == null || schedule == null) {
				return false;
			}
			api.saveSchedule(schedule, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				final String content = result.getContent();
				// The id is set only when the reply body is a number. A STATUS_OK reply with other
				// content still returns true but leaves the id as it was.
				if(NumberUtils.isNumber(content)) {
					schedule.setId(NumberUtils.toLong(content));
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 保存日程活动
	 * @param activityItem	活动信息
	 * @param voice		语音文件
	 * @param result		请求结果
	 * @return 活动
	 */
	public ActivityItem saveScheduleActivityItem(ActivityItem activityItem, File voice, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final ScheduleApi api = webApi.getScheduleApi();
			if(api == null || activityItem == null) {
				return null;
			}
			api.saveScheduleActivityItem(activityItem, voice, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				// The reply is parsed into the given activityItem, and that same object is then
				// returned.
				ScheduleActivityConveter.parser(result.getContent(), activityItem);
			} else {
				return null;
			}
			return activityItem;
		}
		return null;
	}
	
	/**
	 * 删除旅程日程中的活动
	 * 
	 * @param activityItemId 活动id
	 * @param result	请求结果
	 * @return 是否成功
	 */
	public boolean deleteScheduleItem(long activityItemId, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final ScheduleApi api = webApi.getScheduleApi();
			// An id of zero or less is rejected before any request, as in deleteSchedule.
			if(api == null || activityItemId <= 0) {
				return false;
			}
			api.deleteActivityItem(activityItemId, result);
			
			return result.getCode() == BaseApi.STATUS_OK;
		}
		
		return false;
	}

	@Override
	public void unInitialize() {
		
	}

}
