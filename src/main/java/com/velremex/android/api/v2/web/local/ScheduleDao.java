/*
 * Writes and reads a journey's schedule tree in the local database. The update path saves the
 * journey through JourneyDao and then clears every table tied to that journey id. It then saves
 * the new schedules with their activities, the departure position and the organizer. The read path
 * fills a given Journey from those same tables: its schedules with matched activities, its
 * departure position and its organizer user.
 */
package com.velremex.android.api.v2.web.local;

import android.util.Log;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Journey;
import com.velremex.android.api.Position;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractDao;
import com.velremex.android.lib.db.DatabaseApi;

import java.util.List;

public final class ScheduleDao extends AbstractDao {
	private static ScheduleDao _instance = null;
	static String TAG = "ScheduleCache";

	public static ScheduleDao defaultScheduleDao() {
		if (_instance == null) {
			_instance = new ScheduleDao();
		}
		return _instance;
	}

	private ScheduleDao() {
	}

	public void updateJourneySchedule(String account, Journey journey) {
		DatabaseApi db = mDatabase;
		JourneyDao jCache = JourneyDao.defaultJourneyDao();
		// Logs and writes nothing when the journey or the database is missing.
		if (journey == null || db == null || jCache == null) {
			Log.e(TAG, "Parameter error");
			return;
		}
		// 保存旅程
		jCache.saveOrUpdateJourney(account, journey);

		// 清理
		String strSQL;
		String[] args = new String[] { String.valueOf(journey.getId()) };

		// 集合地点
		strSQL = "delete from Position where id in (select departure from Journey where id = ?)";
		db.delete(strSQL, args);

		// 行程活动
		strSQL = "delete from ScheduleActivity where shdid in (select id from Schedule where jnyid = ?)";
		db.delete(strSQL, args);

		// 规划
		strSQL = "delete from Schedule where jnyid = ?";
		db.delete(strSQL, args);

		// 日记费用详细
		strSQL = "delete from ExpensesDetail where expid in (select id from Expenses where jnyid = ?)";
		db.delete(strSQL, args);

		// 日记费用
		strSQL = "delete from Expenses where jnyid = ?";
		db.delete(strSQL, args);

		// 旅程涉及车辆
		strSQL = "delete from JourneyCar where jnyid = ?";
		db.delete(strSQL, args);

		// 旅程涉及装备
		strSQL = "delete from JourneyEquipment where jnyid = ?";
		db.delete(strSQL, args);

		// 旅程涉及人员
		strSQL = "delete from JourneyParties where jnyid = ?";
		db.delete(strSQL, args);

		// 保存日程
		List<Schedule> arrSchedule = journey.getScheduleList();
		if (arrSchedule != null) {
			for (Schedule temp : arrSchedule) {
				// Each schedule is saved before its activities, which are saved as given without
				// setting their shdid here.
				db.save(temp);
				List<ActivityItem> arrActivity = temp.getActivities();
				if (arrActivity != null) {
					for (ActivityItem ac : arrActivity) {
						db.save(ac);
					}
				}
			}
		}

		// 保存集合地点
		Position departure = journey.getDeparturePosition();
		if (departure != null) {
			db.save(departure);
		}
		
		if(journey.getOrganizerData() != null){
			db.save(journey.getOrganizerData());
		}
	}

	public boolean queryJourneySchedule(Journey journey) {
		boolean result = false;
		DatabaseApi db = mDatabase;
		// Returns false only for bad input; once past this check, it returns true even if no rows
		// are found.
		if (journey == null || journey.getId() == null || db == null) {
			Log.e(TAG, "Parameter error");
			return false;
		}
		// 检索日程活动
		String strSQL;
		String[] jnyArgs = new String[] { String.valueOf(journey.getId()) };
		List<Schedule> list;
		List<ActivityItem> listActivityItem;
		strSQL = "select * from Schedule where jnyid = ? ";
		list = db.select(strSQL, jnyArgs, Schedule.class);
		if (list != null && list.size() > 0) {
			strSQL = "select * from ScheduleActivity where shdid in (select id from Schedule where jnyid = ?) ";
			// Activities for all schedules load in one query and are matched in memory.
			listActivityItem = db.select(strSQL, jnyArgs, ActivityItem.class);
			for (Schedule sch : list) {
				// The differing defaults -1 and -2 keep a schedule with a null id from matching a
				// null item.
				long shid = -1;
				if (sch.getId() != null) {
					shid = sch.getId();
				}
				for (ActivityItem item : listActivityItem) {
					long sc = -2;
					if (item != null) {
						sc = item.getShdid();
					}
					if (shid == sc) {
						sch.addActivities(item);
					}
				}
			}
			// The list is set only when schedules exist; otherwise the journey's current list
			// stays as it is.
			journey.setScheduleList(list);
		}
		// 检索集合地点
		strSQL = "select * from Position where id in (select departure from Journey where id = ?) ";
		List<Position> listSite = db.select(strSQL, jnyArgs, Position.class);
		if (listSite != null && listSite.size() > 0) {
			// Only the first matching position is used.
			journey.setDeparturePosition(listSite.get(0));
		}
		result = true;
		
		String organizer = journey.getOrganizer();
		if(!StringUtils.isEmpty(organizer)){
			// The organizer is looked up by username as the primary key.
			VelremexUser user = db.selectByPrimaryKey(CollectionUtils.toMap("username", journey.getOrganizer()), VelremexUser.class);
			journey.setOrganizerData(user);
		}
		return result;
	}
}
