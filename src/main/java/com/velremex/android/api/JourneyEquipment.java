/*
 * Describes one piece of equipment on a journey, keyed in its table by equid together with jnyid,
 * with a quantity and an owning user. toMap copies the non-null fields into an ordered map and
 * always adds the activation flag. icon is kept only in the object and its column.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@Table
public class JourneyEquipment implements Serializable {

	private static final long serialVersionUID = -2946951187404798540L;
	/**
	 * equid and jnyid form a composite key, so one item can be listed once for each journey.
	 */
	@PrimaryKey(type = "integer")
	private Long equid;// 装备id
	@Column(type = "varchar")
	private String name;
	@Column(type = "integer")
	private Long quantity;
	@PrimaryKey(type = "integer")
	private Long jnyid;
	@Column(type = "varchar")
	private String owner;// 该记录属于用户
	@Column(type = "varchar")
	private String icon; // 图标
	/**
	 * In-memory flag with no annotation; false until set.
	 */
	private boolean activation = false;

	public void setEquid(Long equid) {
		this.equid = equid;
	}

	public Long getEquid() {
		return equid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public Long getQuantity() {
		return quantity;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Keys follow the order equid, name, quantity, jnyid, owner, then activation. For example,
	 * quantity 3 with no other field set gives {quantity=3, activation=false}.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (equid != null) {
			map.put("equid", equid);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (quantity != null) {
			map.put("quantity", quantity);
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
		return "JourneyEquipment [equid=" + equid + ", name=" + name
				+ ", quantity=" + quantity + ", jnyid=" + jnyid + ", owner="
				+ owner + ", icon=" + icon + ", activation=" + activation + "]";
	}
}
