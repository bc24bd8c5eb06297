/*
 * Stores one key-value setting per user. prokey and username together form the table's primary
 * key, so the same key can hold a different value for each user.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;

@Table
public class Properties  implements Serializable  {

	private static final long serialVersionUID = -3149430933359326739L;
	/**
	 * A row needs both prokey and username to be found; a lookup by key alone may match several
	 * users.
	 */
	@PrimaryKey(type="varchar")
	private String prokey;
	@Column(type="varchar")
	private String provalue;
	@PrimaryKey(type="varchar")
	private String username;
	
	public void setProkey(String prokey) {
		this.prokey = prokey;
	}
	public String getProkey() {
		return prokey;
	}
	public void setProvalue(String provalue) {
		this.provalue = provalue;
	}
	public String getProvalue() {
		return provalue;
	}
	
	
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	@Override
	public String toString() {
		return "Properties [username=" + username + ", prokey=" + prokey + ", provalue=" + provalue + "]";
	}
	
	
}
