package com.velremex.bean;

import java.io.Serializable;

/**
 * A visitor: someone using the app without an account, known by the id the server gave.
 */
public class Visitor implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
