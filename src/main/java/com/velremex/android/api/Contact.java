/*
 * Holds one contact as three text columns of the local table. It has no primary key annotation and
 * no form conversion, only getters and setters.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.Table;

/**
 * A contact known to the server (row of Contact).
 */
@Table
public class Contact {

	@Column(type = "varchar")
	private String username;
	@Column(type = "varchar")
	private String name;
	@Column(type = "varchar")
	private String phone;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

}
