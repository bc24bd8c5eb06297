/*
 * Builds an expandable list of a multi-day schedule. Each group is one Schedule, shown as a day
 * number, a calendar date, departure and destination places and up to two weather panels. Each
 * child is one ActivityItem of that Schedule, shown as a time range, its contents and a type icon.
 * Group dates come from a start date plus the group position, so the list order is taken to be day
 * order. Both row kinds reuse recycled views through one shared holder class, and inside this
 * class only removeSchedule changes the list, redrawing afterwards.
 */
package com.velremex.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.Weather;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.model.WeatherMap;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ScheduleExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Only the value 1 is tested. No branch ever sets the icon visible again, so for other values
	 * it stays as the layout defines it.
	 */
	private int type; // 1 hides the group edit icon
	/**
	 * The constructor replaces this with the caller's list by reference, so the adapter reads from
	 * and removes from the caller's own list.
	 */
	private List<Schedule> mScheduleList = new ArrayList<Schedule>();
	private LayoutInflater inflater;
	/**
	 * Date of the first group: group n is dated this date plus n days.
	 */
	private Date mStartDate;
	/**
	 * Icons indexed by activity type, in the order named in getChildView.
	 */
	private int[] imgs = { R.drawable.eat_icon, R.drawable.sleep_icon,
			R.drawable.tra_icon, R.drawable.shopping_icon, R.drawable.fun_icon,
			R.drawable.scan_icon, R.drawable.gather_icon, R.drawable.other_icon };

	public ScheduleExpandableListAdapter(Activity activity,
			List<Schedule> journeyMsgArray, int type, Date start) {
		this.mScheduleList = journeyMsgArray;
		this.type = type;
		this.inflater = activity.getLayoutInflater();
		// A null start falls back to DateUtils.getCurrtentTimes(), and all group dates are counted
		// from that value.
		mStartDate = start == null ? DateUtils.getCurrtentTimes() : start;
	}

	@Override
	public ActivityItem getChild(int groupPosition, int childPosition) {
		List<ActivityItem> childrenArraylist = mScheduleList.get(groupPosition)
				.getActivities();
		// For a child position at or past the end of the activity list this returns null instead
		// of throwing.
		return childPosition < childrenArraylist.size() ? childrenArraylist
				.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ScheduleHolder mHolder = null;
		// A recycled row keeps its holder in its tag, so the findViewById lookups run once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.journey_schedule_children,
					null);
			mHolder = new ScheduleHolder();
			mHolder.childView = (ImageView) convertView
					.findViewById(R.id.journey_schedule_children_item);
			mHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.journey_schedule_children_time);
			mHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.journey_schedule_children_event);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ScheduleHolder) convertView.getTag();
		}
		ActivityItem aItem = mScheduleList.get(groupPosition).getActivities()
				.get(childPosition);
		Date stime = aItem.getBegintime();
		Date etime = aItem.getEndtime();
		// Builds "HH:mm-HH:mm", and an empty formatted start or end is shown as 00:00. For
		// example, a 09:30 start whose end formats as empty gives "09:30-00:00".
		StringBuilder time = new StringBuilder();
		String s = DateUtils.toDateString(stime, "HH:mm");
		String e = DateUtils.toDateString(etime, "HH:mm");
		if (!StringUtils.isEmpty(s)) {
			time.append(s);
			time.append("-");
		} else {
			time.append("00:00-");
		}
		if (!StringUtils.isEmpty(e)) {
			time.append(e);
		} else {
			time.append("00:00");
		}
		mHolder.timeTxt.setText(time.toString());
		mHolder.contentTxt.setText(aItem.getContents());
		// Values 0 to 7 of the activity type index imgs in order:
		// eat, sleep, tra, shopping, fun, scan, gather, other.
		int activityType = aItem.getActivitytype().intValue();
		if (activityType > 7) { // no icon for types beyond the built-in ones
			mHolder.childView.setVisibility(View.GONE);
		} else {
			// Setting VISIBLE here is needed because a recycled row may have had its icon hidden
			// for a type above 7.
			mHolder.childView.setVisibility(View.VISIBLE);
			mHolder.childView.setImageResource(imgs[activityType]);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mScheduleList.get(groupPosition).getActivities().size();
	}

	@Override
	public Schedule getGroup(int groupPosition) {
		return mScheduleList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mScheduleList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Schedule tempInfo = mScheduleList.get(groupPosition);
		// Either weather may be null, and each null hides its own panel below.
		Weather fWeather = tempInfo.getFromWeather();
		Weather tWeather = tempInfo.getToWeather();
		ScheduleHolder mHolder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.journey_schedule_group, null);
			mHolder = new ScheduleHolder();
			mHolder.dayTxt = (TextView) convertView
					.findViewById(R.id.journey_schedule_group_day);
			mHolder.dateTxt = (TextView) convertView
					.findViewById(R.id.journey_schedule_group_date);
			mHolder.weather1Layout = (LinearLayout) convertView
					.findViewById(R.id.journey_schedule_weather_1_layout);
			mHolder.weatherIcon1 = (ImageView) convertView
					.findViewById(R.id.journey_schedule_weather_1_icon);
			mHolder.weatherDegree1 = (TextView) convertView
					.findViewById(R.id.journey_schedule_weather_1_degree);
			mHolder.weather2Layout = (LinearLayout) convertView
					.findViewById(R.id.journey_schedule_weather_2_layout);
			mHolder.weatherIcon2 = (ImageView) convertView
					.findViewById(R.id.journey_schedule_weather_2_icon);
			mHolder.weatherDegree2 = (TextView) convertView
					.findViewById(R.id.journey_schedule_weather_2_degree);
			mHolder.groupView = (ImageView) convertView
					.findViewById(R.id.journey_schedule_group_edit_img);
			mHolder.splaceTxt = (TextView) convertView
					.findViewById(R.id.journey_schedule_group_splace);
			mHolder.eplaceTxt = (TextView) convertView
					.findViewById(R.id.journey_schedule_group_eplace);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ScheduleHolder) convertView.getTag();
		}
		if (type == 1) {
			mHolder.groupView.setVisibility(View.GONE);
		}
		// Day numbers are one-based, so group 0 shows 1.
		mHolder.dayTxt.setText(String.valueOf(groupPosition + 1));
		// Group 2 is dated two days after the start. The text is the month number, 月, the day
		// number, then 日.
		Date date = DateUtils.countDate(mStartDate, Calendar.DAY_OF_MONTH,
				groupPosition);
		String dateText = new StringBuilder(String.valueOf(DateUtils
				.getMonth(date))).append("月").append(DateUtils.getDay(date))
				.append("日").toString();
		mHolder.dateTxt.setText(dateText);
		mHolder.splaceTxt.setText(tempInfo.getDeparture());
		mHolder.eplaceTxt.setText(tempInfo.getDestination());
		if (fWeather != null) {
			mHolder.weather1Layout.setVisibility(View.VISIBLE);
			// The icon is looked up from the weather's first icon code only.
			int rid = WeatherMap.getWearthIconId(fWeather.getIcon1());
			// A non-positive id means WeatherMap has no icon, and the background goes back to the
			// layout's white.
			if (rid > 0) {
				mHolder.weatherIcon1.setBackgroundResource(rid);
			} else {
				mHolder.weatherIcon1.setBackgroundColor(0xFFFFFFFF);
			}
			mHolder.weatherDegree1.setText(fWeather.getTemperature());
		} else {
			// INVISIBLE rather than GONE keeps the panel's space, so rows with and without weather
			// keep the same layout.
			mHolder.weather1Layout.setVisibility(View.INVISIBLE);
		}
		if (tWeather != null) {
			mHolder.weather2Layout.setVisibility(View.VISIBLE);
			int rid = WeatherMap.getWearthIconId(tWeather.getIcon1());
			if (rid > 0) {
				mHolder.weatherIcon2.setBackgroundResource(rid);
			} else {
				mHolder.weatherIcon2.setBackgroundColor(0xFFFFFFFF);
			}
			mHolder.weatherDegree2.setText(tWeather.getTemperature());
		} else {
			mHolder.weather2Layout.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions, and positions shift when removeSchedule drops a group.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Removes the first equal element from the shared list, so the caller's list shrinks too, then
	 * redraws.
	 */
	public void removeSchedule(Schedule schedule) {
		this.mScheduleList.remove(schedule);
		notifyDataSetChanged();
	}

	/**
	 * One holder type serves both layouts. Group rows fill only the group fields, and child rows
	 * fill only timeTxt, contentTxt and childView.
	 */
	static final class ScheduleHolder {
		private TextView dayTxt;
		private TextView dateTxt;
		private TextView splaceTxt;
		private TextView eplaceTxt;
		private ImageView groupView;
		private LinearLayout weather1Layout;
		private LinearLayout weather2Layout;
		private ImageView weatherIcon1;
		private TextView weatherDegree1;
		private ImageView weatherIcon2;
		private TextView weatherDegree2;

		private TextView timeTxt;
		private TextView contentTxt;
		private ImageView childView;

		private TextView temperatureTxt;
		private TextView weatherTxt;

	}
}
