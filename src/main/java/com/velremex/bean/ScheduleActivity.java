package com.velremex.bean;

import com.velremex.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One activity of a schedule day: id is its own, sid the schedule day's.
 */
public class ScheduleActivity implements Serializable, ISubmitParameter {

	private int id;
	private int sid;
	private String title;
	private String describe;
	/** Kind of activity. */
	private int atype;
	private Date beginTime;
	private Date endTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setAtype(int atype) {
		this.atype = atype;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The fields under the keys the parser reads; id only once the server gave one, times to the
	 * minute (yyyy-MM-dd HH:mm) and only when set.
	 */
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (id > 0) {
			map.put("id", id);
		}
		map.put("sid", sid);
		map.put("subject", title);
		map.put("describe", describe);
		map.put("atype", atype);
		if (beginTime != null) {
			map.put("beginTime", DateUtils.toDateString(beginTime, "yyyy-MM-dd HH:mm"));
		}
		if (endTime != null) {
			map.put("endTime", DateUtils.toDateString(endTime, "yyyy-MM-dd HH:mm"));
		}
		return map;
	}
}
