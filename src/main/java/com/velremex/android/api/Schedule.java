/*
 * Holds one day of a journey. Five annotated fields form the local row. The two Weather objects
 * and the activity list have no column annotation and are kept only on the object. toMap sends
 * just the annotated fields that are set.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One day of a journey: where it starts and ends, its activities and the weather at both ends.
 */
@Table
public class Schedule implements Serializable {

	/**
	 * A fixed version id keeps serialized schedules readable across rebuilds, as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 2661010418966052765L;
	@PrimaryKey(type = "integer")
	private Long id;
	@Column(type = "integer")
	private Long jnyid;
	@Column(type = "varchar")
	private String departure;
	@Column(type = "varchar")
	private String destination;
	/**
	 * weatherid is stored and sent on its own. Setting fromWeather or toWeather does not change
	 * it.
	 */
	@Column(type = "integer")
	private Long weatherid;
	private Weather fromWeather;
	private Weather toWeather;

	/**
	 * The list is created once and is final. getActivities hands out this same list, so changes
	 * made through it change the schedule.
	 */
	private final List<ActivityItem> activities = new ArrayList<ActivityItem>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getJnyid() {
		return jnyid;
	}

	public void setJnyid(Long jnyid) {
		this.jnyid = jnyid;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public Long getWeatherid() {
		return weatherid;
	}

	public void setWeatherid(Long weatherid) {
		this.weatherid = weatherid;
	}

	public Weather getFromWeather() {
		return fromWeather;
	}

	public void setFromWeather(Weather fromWeather) {
		this.fromWeather = fromWeather;
	}

	public Weather getToWeather() {
		return toWeather;
	}

	public void setToWeather(Weather toWeather) {
		this.toWeather = toWeather;
	}

	public List<ActivityItem> getActivities() {
		return activities;
	}

	/**
	 * Appends to the end of the list. Duplicates and nulls are not filtered.
	 */
	public void addActivities(ActivityItem item) {
		activities.add(item);
	}

	/**
	 * Appends the given items in their order. A null list makes addAll throw a
	 * NullPointerException.
	 */
	public void addActivities(List<ActivityItem> items) {
		activities.addAll(items);
	}

	/**
	 * The form the server saves a schedule from: its own fields that are set, without activities or weather.
	 */
	public Map<String, Object> toMap() {
		// The LinkedHashMap keeps the order id, jnyid, departure, destination, weatherid.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (id != null) {
			map.put("id", id);
		}
		if (jnyid != null) {
			map.put("jnyid", jnyid);
		}
		if (departure != null) {
			map.put("departure", departure);
		}
		if (destination != null) {
			map.put("destination", destination);
		}
		if (weatherid != null) {
			map.put("weatherid", weatherid);
		}
		// A schedule with none of these fields set gives an empty map, even when it has
		// activities.
		return map;
	}
}
