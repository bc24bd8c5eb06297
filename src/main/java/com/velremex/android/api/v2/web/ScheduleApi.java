package com.velremex.android.api.v2.web;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.v2.ResultObject;

import java.io.File;

/**
 * Schedules and activities of a journey. Each call returns whether the request succeeded and
 * leaves the server reply or a local error message in result.
 */
public interface ScheduleApi {

	/**
	 * 查询
	 * 
	 * @param journeyId
	 * @param result
	 * @return
	 */
	boolean queryScheduleList(long journeyId, ResultObject result);

	/**
	 * 保存日程
	 * 
	 * @param info
	 * @param result
	 * @return
	 */
	boolean saveSchedule(Schedule info, ResultObject result);

	/**
	 * 删除日程
	 * 
	 * @param id
	 * @param result
	 * @return
	 */
	boolean deleteSchedule(long id, ResultObject result);

	/**
	 * 保存活动
	 * 
	 * @param item
	 * @param des_voice
	 * @param result
	 * @return
	 */
	boolean saveScheduleActivityItem(ActivityItem item, File des_voice, ResultObject result);

	/**
	 * 删除活动
	 * 
	 * @param id
	 * @param result
	 * @return
	 */
	boolean deleteActivityItem(long id, ResultObject result);
}
