/*
 * Describes one car attached to a journey, stored under a two-part primary key of carid and jnyid,
 * so the same car can appear once for each journey. toMap builds an ordered map of the identity,
 * name, seat and owner fields and leaves out carno and icon. activation is an in-memory flag with
 * no column annotation and starts as false.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@Table
public class JourneyCar implements Serializable {

	private static final long serialVersionUID = 8393537531077664659L;
	/**
	 * carid and jnyid together form the key; neither one alone identifies a row.
	 */
	@PrimaryKey(type = "integer")
	private Long carid;// 车辆id
	@Column(type = "varchar")
	private String name;
	@Column(type = "integer")
	private Long emptyseats;
	@PrimaryKey(type = "integer")
	private Long jnyid;
	@Column(type = "varchar")
	private String owner;// 该记录属于用户
	@Column(type = "varchar")
	private String carno; // 车牌号码
	@Column(type = "varchar")
	private String icon; // 车标
	/**
	 * Has no column annotation and starts false, yet toMap always writes it.
	 */
	private boolean activation = false;

	public void setCarid(Long carid) {
		this.carid = carid;
	}

	public Long getCarid() {
		return carid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setEmptyseats(Long emptyseats) {
		this.emptyseats = emptyseats;
	}

	public Long getEmptyseats() {
		return emptyseats;
	}

	public void setJnyid(Long jnyid) {
		this.jnyid = jnyid;
	}

	public Long getJnyid() {
		return jnyid;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public boolean isActivation() {
		return activation;
	}

	public void setActivation(boolean activation) {
		this.activation = activation;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Null fields are skipped, but activation is a primitive and is always present, so a car with
	 * nothing set yields {activation=false}. carno and icon never appear.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (carid != null) {
			map.put("carid", carid);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (emptyseats != null) {
			map.put("emptyseats", emptyseats);
		}
		if (jnyid != null) {
			map.put("jnyid", jnyid);
		}
		if (owner != null) {
			map.put("owner", owner);
		}
		map.put("activation", activation);
		return map;
	}

	@Override
	public String toString() {
		return "JourneyCar [carid=" + carid + ", name=" + name
				+ ", emptyseats=" + emptyseats + ", jnyid=" + jnyid
				+ ", owner=" + owner + ", carno=" + carno + ", icon=" + icon
				+ ", activation=" + activation + "]";
	}
}
