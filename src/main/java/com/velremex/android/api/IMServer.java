/*
 * Plain holder for one IM server entry. port and type are primitive ints, so an unset one reads as
 * 0 rather than null.
 */
package com.velremex.android.api;

/**
 * An IM server the web API names: host, port and type.
 */
public class IMServer {

	private String name;
	private String host;
	private int port;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
