/*
 * Holds head counts for one journey's team, one row per jnyid, together with the member list. The
 * counts are plain stored values: nothing here computes them from members or checks that
 * womanCount plus manCount equals memberCount. members has no column annotation, unlike every
 * count.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.List;

@Table
public class JourneyTeamTotal implements Serializable {
	private static final long serialVersionUID = 2561607835034065250L;
	/**
	 * jnyid is the only primary key, so a journey has at most one totals row.
	 */
	@PrimaryKey(type = "integer")
	private Long jnyid;// 行程ID
	/**
	 * Each count is a Long object and stays null, not 0, until set.
	 */
	@Column(type = "integer")
	private Long memberCount;// 成员总人数
	@Column(type = "integer")
	private Long womanCount;// 女性人数
	@Column(type = "integer")
	private Long manCount;// 男性人数
	@Column(type = "integer")
	private Long passbyCount;// 游客人数
	@Column(type = "integer")
	private Long carCount;// 车辆数
	@Column(type = "integer")
	private Long emptyseatCount;// 空位数
	/**
	 * Not annotated as a column; it is null until setMembers is called, and toString then prints
	 * null.
	 */
	private List<VelremexGroupMember> members;// 队员列表

	public Long getJnyid() {
		return jnyid;
	}

	public void setJnyid(Long jnyid) {
		this.jnyid = jnyid;
	}

	public Long getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(Long memberCount) {
		this.memberCount = memberCount;
	}

	public Long getWomanCount() {
		return womanCount;
	}

	public void setWomanCount(Long womanCount) {
		this.womanCount = womanCount;
	}

	public Long getManCount() {
		return manCount;
	}

	public void setManCount(Long manCount) {
		this.manCount = manCount;
	}

	public Long getPassbyCount() {
		return passbyCount;
	}

	public void setPassbyCount(Long passbyCount) {
		this.passbyCount = passbyCount;
	}

	public Long getCarCount() {
		return carCount;
	}

	public void setCarCount(Long carCount) {
		this.carCount = carCount;
	}

	public Long getEmptyseatCount() {
		return emptyseatCount;
	}

	public void setEmptyseatCount(Long emptyseatCount) {
		this.emptyseatCount = emptyseatCount;
	}

	public List<VelremexGroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<VelremexGroupMember> members) {
		this.members = members;
	}

	@Override
	public String toString() {
		return "JourneyTeamTotal [jnyid=" + jnyid + ", memberCount="
				+ memberCount + ", womanCount=" + womanCount + ", manCount="
				+ manCount + ", passbyCount=" + passbyCount + ", carCount="
				+ carCount + ", emptyseatCount=" + emptyseatCount
				+ ", members=" + members + "]";
	}
}
