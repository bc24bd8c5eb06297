/*
 * Holds one place on the map. The annotations store it as a local row, and toMap sends it as form
 * fields. Every field is boxed, so null means not set and leaves that key out.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A place on the map (row of Position): lot is the longitude, lat the latitude.
 */
@Table
public class Position implements Serializable {

	private static final long serialVersionUID = 3910064016193429939L;
	@PrimaryKey(type = "integer")
	private Long id;
	@Column(type = "varchar")
	private String name;
	@Column(type = "varchar")
	private String fullname;
	/**
	 * Both coordinates use a numeric column and a Double here. A position with only a name sends
	 * neither coordinate.
	 */
	@Column(type = "numeric")
	private Double lot;
	@Column(type = "numeric")
	private Double lat;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public Double getLot() {
		return lot;
	}

	public void setLot(Double lot) {
		this.lot = lot;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	/**
	 * The place as form fields: every field that is set.
	 */
	public Map<String, Object> toMap() {
		// The LinkedHashMap keeps the order id, name, fullname, lot, lat for whichever of them are
		// set.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (id != null) {
			map.put("id", id);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (fullname != null) {
			map.put("fullname", fullname);
		}
		if (lot != null) {
			map.put("lot", lot);
		}
		if (lat != null) {
			map.put("lat", lat);
		}
		// A position with nothing set gives an empty map, not null.
		return map;
	}
}
