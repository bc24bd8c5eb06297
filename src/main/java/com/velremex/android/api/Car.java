/*
 * Holds one car record. The annotations map it to a local table column by column, and toMap turns
 * it into the server form. The getters and setters only store values. Every field is a boxed type,
 * so null marks a value as not set and keeps its key out of the form.
 */
package com.velremex.android.api;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A car of the user (row of Car), as the server describes it.
 */
@Table
public class Car implements Serializable {

	/**
	 * A fixed version id keeps serialized cars readable across rebuilds, as long as the fields
	 * stay the same.
	 */
	private static final long serialVersionUID = 3537782028434213741L;
	/**
	 * id is the integer primary key. A car whose id is still null is sent to the server without an
	 * "id" key.
	 */
	@PrimaryKey(type = "integer")
	private Long id;
	@Column(type = "varchar")
	private String name;
	@Column(type = "integer")
	private Long type;
	@Column(type = "varchar")
	private String carno;
	@Column(type = "varchar")
	private String colour;
	@Column(type = "integer")
	private Long age;
	/**
	 * buydate is kept as a Date both here and in the timestamp column; only toMap turns it into
	 * text.
	 */
	@Column(type = "timestamp")
	private Date buydate;
	@Column(type = "integer")
	private Long seatnum;
	@Column(type = "varchar")
	private String oil;
	@Column(type = "varchar")
	private String insurance;
	@Column(type = "varchar")
	private String icon;
	@Column(type = "varchar")
	private String photo;
	@Column(type = "varchar")
	private String owner;
	@Column(type = "integer")
	private Long flag;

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

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public Long getAge() {
		return age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public Date getBuydate() {
		return buydate;
	}

	public void setBuydate(Date buydate) {
		this.buydate = buydate;
	}

	public Long getSeatnum() {
		return seatnum;
	}

	public void setSeatnum(Long seatnum) {
		this.seatnum = seatnum;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Long getFlag() {
		return flag;
	}

	public void setFlag(Long flag) {
		this.flag = flag;
	}

	/**
	 * The form the server saves a car from: every field that is set, buydate as yyyy-MM-dd HH:mm:ss.
	 */
	public Map<String, Object> toMap() {
		// The LinkedHashMap keeps the keys in the order they are put, so the form follows the
		// field order below.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (id != null) {
			map.put("id", id);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (type != null) {
			map.put("type", type);
		}
		if (carno != null) {
			map.put("carno", carno);
		}
		if (colour != null) {
			map.put("colour", colour);
		}
		if (age != null) {
			map.put("age", age);
		}
		// buydate is the only field that is converted. Each other value goes in as its own Long or
		// String object.
		if (buydate != null) {
			map.put("buydate", DateUtils.toDateString(buydate, "yyyy-MM-dd HH:mm:ss"));
		}
		if (seatnum != null) {
			map.put("seatnum", seatnum);
		}
		if (oil != null) {
			map.put("oil", oil);
		}
		if (insurance != null) {
			map.put("insurance", insurance);
		}
		if (icon != null) {
			map.put("icon", icon);
		}
		if (photo != null) {
			map.put("photo", photo);
		}
		if (owner != null) {
			map.put("owner", owner);
		}
		if (flag != null) {
			map.put("flag", flag);
		}
		// A car with no field set gives an empty map, not null.
		return map;
	}
}
