package com.velremex.android.api;

import com.velremex.android.api.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a journey search asks the server for: one page in one order, narrowed by the places,
 * day count, state, keyword and departure window the user filled in.
 */
public class JourneySearchCondition implements Serializable {

	private static final long serialVersionUID = 3419736025817394461L;

	/**
	 * Order of the journey square: by departure date or by heat.
	 */
	public enum JourneyListOrderBy {
		DATE, HEAT
	}

	private JourneyListOrderBy orderBy;
	private int page;
	private String departure; // 出发地
	private String point; // 途经地
	private Integer beginCycle; // 最少天数
	private Integer endCycle; // 最多天数
	private String state;
	private String keyword;
	private Date beginTime;
	private Date endTime;

	public JourneySearchCondition() {
	}

	public JourneySearchCondition(JourneyListOrderBy orderBy) {
		this.orderBy = orderBy;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setBeginCycle(Integer beginCycle) {
		this.beginCycle = beginCycle;
	}

	public Integer getEndCycle() {
		return endCycle;
	}

	public void setEndCycle(Integer endCycle) {
		this.endCycle = endCycle;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The query parameters: page always, every other criterion only when set. The order goes as
	 * "date" or "heat", the times as yyyy-MM-dd HH:mm:ss.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("page", page);
		if (orderBy != null) {
			map.put("orderby", orderBy.name().toLowerCase());
		}
		if (departure != null) {
			map.put("departure", departure);
		}
		if (point != null) {
			map.put("point", point);
		}
		if (beginCycle != null) {
			map.put("begincycle", beginCycle);
		}
		if (endCycle != null) {
			map.put("endcycle", endCycle);
		}
		if (state != null) {
			map.put("state", state);
		}
		if (keyword != null) {
			map.put("keyword", keyword);
		}
		if (beginTime != null) {
			map.put("begintime", DateUtils.toDateString(beginTime, "yyyy-MM-dd HH:mm:ss"));
		}
		if (endTime != null) {
			map.put("endtime", DateUtils.toDateString(endTime, "yyyy-MM-dd HH:mm:ss"));
		}
		return map;
	}
}
