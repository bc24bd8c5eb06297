/*
 * Holds one travel companion. The annotations map it to a local table, and toMap turns it into the
 * server form. Every field is a boxed value, so null means not set and leaves that key out of the
 * form. The getters and setters only store values.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A companion the user travels with (row of Parties).
 */
@Table
public class Parties implements Serializable {

	/**
	 * A fixed version id keeps serialized companions readable across rebuilds, as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1661722073884888009L;
	/**
	 * id is the integer primary key. While it is null, the form is sent without an "id" key.
	 */
	@PrimaryKey(type = "integer")
	private Long id;
	/**
	 * person is an integer column of its own, stored and sent apart from id.
	 */
	@Column(type = "integer")
	private Long person;
	@Column(type = "varchar")
	private String name;
	@Column(type = "varchar")
	private String phone;
	/**
	 * sex is declared as a char column but held as a String. toMap sends the string unchanged,
	 * with no length check.
	 */
	@Column(type = "char")
	private String sex;
	@Column(type = "integer")
	private Long persontype;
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

	public Long getPerson() {
		return person;
	}

	public void setPerson(Long person) {
		this.person = person;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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
	 * The form the server saves a companion from: every field that is set.
	 */
	public Map<String, Object> toMap() {
		// The LinkedHashMap keeps the keys in the order they are put, so the form follows the
		// field order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (id != null) {
			map.put("id", id);
		}
		if (person != null) {
			map.put("person", person);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (phone != null) {
			map.put("phone", phone);
		}
		if (sex != null) {
			map.put("sex", sex);
		}
		if (persontype != null) {
			map.put("persontype", persontype);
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
		// A companion with no field set gives an empty map, not null.
		return map;
	}
}
