/*
 * Holds one piece of equipment. The annotations map it to a local table, and toMap turns it into
 * the server form. Every field is boxed, so null means not set and keeps that key out of the form.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A piece of equipment of the user (row of Equipment); the image key is "photot" as the server spells it.
 */
@Table
public class Equipment implements Serializable {

	/**
	 * A fixed version id keeps serialized equipment readable across rebuilds, as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 3642282797797956896L;
	/**
	 * id is the integer primary key. While it is null, the form is sent without an "id" key.
	 */
	@PrimaryKey(type = "integer")
	private Long id;
	@Column(type = "varchar")
	private String name;
	@Column(type = "integer")
	private Long quantity;
	@Column(type = "varchar")
	private String remark;
	@Column(type = "varchar")
	private String icon;
	/**
	 * toMap sends this field under the key "photot". The column annotation carries no name of its
	 * own, so renaming the field may also affect the column.
	 */
	@Column(type = "varchar")
	private String photot;
	@Column(type = "varchar")
	private String owner;
	@Column(type = "varchar")
	private String voice;
	@Column(type = "integer")
	private Long duration;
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

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhotot() {
		return photot;
	}

	public void setPhotot(String photot) {
		this.photot = photot;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public Long getFlag() {
		return flag;
	}

	public void setFlag(Long flag) {
		this.flag = flag;
	}

	/**
	 * The form the server saves an equipment from: every field that is set.
	 */
	public Map<String, Object> toMap() {
		// The LinkedHashMap's insertion order fixes the key order of the form, from id through
		// flag.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (id != null) {
			map.put("id", id);
		}
		if (name != null) {
			map.put("name", name);
		}
		if (quantity != null) {
			map.put("quantity", quantity);
		}
		if (remark != null) {
			map.put("remark", remark);
		}
		if (icon != null) {
			map.put("icon", icon);
		}
		if (photot != null) {
			map.put("photot", photot);
		}
		if (owner != null) {
			map.put("owner", owner);
		}
		if (voice != null) {
			map.put("voice", voice);
		}
		if (duration != null) {
			map.put("duration", duration);
		}
		if (flag != null) {
			map.put("flag", flag);
		}
		// Equipment with no field set gives an empty map, not null.
		return map;
	}
}
