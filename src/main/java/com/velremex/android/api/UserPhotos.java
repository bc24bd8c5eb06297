package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;

/**
 * One photo of a user's photo wall (row of UserPhotos).
 */
@Table
public class UserPhotos implements Serializable {

	private static final long serialVersionUID = 1803271256903053707L;
	@PrimaryKey(type = "integer")
	private Long id;
	@Column(type = "integer")
	private Long indexof;
	@Column(type = "char")
	private String isface;
	@Column(type = "varchar")
	private String icon;
	@Column(type = "varchar")
	private String photo;
	@Column(type = "varchar")
	private String original;
	@Column(type = "varchar")
	private String owner;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIndexof() {
		return indexof;
	}

	public void setIndexof(Long indexof) {
		this.indexof = indexof;
	}

	public String getIsface() {
		return isface;
	}

	public void setIsface(String isface) {
		this.isface = isface;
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

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

}
