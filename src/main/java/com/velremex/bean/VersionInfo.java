/*
 * Holds the server's offer of a newer app build as plain values; it is no table row, and nothing
 * here parses, compares or checks the fields.
 */
package com.velremex.bean;

import java.util.Date;

/**
 * The newest version of the app the server offers: its version numbers, change log and download
 * link.
 */
public class VersionInfo {

	/**
	 * Both version numbers are strings, so any ordering of them is left to the caller.
	 */
	private String majorVersion;
	private String accessoryVersion;
	private String description;
	private String url;
	private String platform;
	private Date pubDate;

	public String getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(String majorVersion) {
		this.majorVersion = majorVersion;
	}

	public String getAccessoryVersion() {
		return accessoryVersion;
	}

	public void setAccessoryVersion(String accessoryVersion) {
		this.accessoryVersion = accessoryVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * platform and pubDate have setters only and are never read back through this class.
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
}
