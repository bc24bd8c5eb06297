/*
 * Records one companion on a journey, keyed by jnyid and prtid together, with a name, an owning
 * user, a person type and an icon. toMap writes the key, name and owner fields plus the activation
 * flag; persontype and icon stay out of the map.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@Table
public class JourneyParties implements Serializable {

	private static final long serialVersionUID = 1564239589754709602L;
	/**
	 * jnyid and prtid together form the key, so one companion can belong to several journeys.
	 */
	@PrimaryKey(type = "integer")
	private Long jnyid; // 行程ID
	@Column(type = "varchar")
	private String name; // 同行人姓名
	@PrimaryKey(type = "integer")
	private Long prtid; // 同行人ID
	@Column(type = "varchar")
	private String owner;// 该记录属于用户
	@Column(type = "integer")
	private Long persontype; // 类别 0:普通人，1:司机
	@Column(type = "varchar")
	private String icon;
	/**
	 * Has no annotation and so no column here; starts false.
	 */
	private boolean activation = false;

	public Long getJnyid() {
		return jnyid;
	}

	public void setJnyid(Long jnyid) {
		this.jnyid = jnyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getPrtid() {
		return prtid;
	}

	public void setPrtid(Long prtid) {
		this.prtid = prtid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Long getPersontype() {
		return persontype;
	}

	public void setPersontype(Long persontype) {
		this.persontype = persontype;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isActivation() {
		return activation;
	}

	public void setActivation(boolean activation) {
		this.activation = activation;
	}

	/**
	 * Skips null fields and always adds activation. persontype is never written, so a driver and
	 * an ordinary companion produce the same keys.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (jnyid != null) {
			map.put("jnyid", jnyid);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (prtid != null) {
			map.put("prtid", prtid);
		}
		if (owner != null) {
			map.put("owner", owner);
		}
		map.put("activation", activation);
		return map;
	}

	@Override
	public String toString() {
		return "JourneyParties [jnyid=" + jnyid + ", name=" + name + ", prtid="
				+ prtid + ", owner=" + owner + ", persontype=" + persontype
				+ ", icon=" + icon + ", activation=" + activation + "]";
	}
}
