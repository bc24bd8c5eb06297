package com.velremex.bean;

import com.velremex.utils.StringUtils;

/**
 * The mark ("flag") sent with a post or an upload, so the server takes a repeated send of the same
 * one only once. Empty until the first generateStamp.
 */
public class Timestamp {

	private String stamp = "";

	public String getStamp() {
		return stamp;
	}

	/**
	 * Replaces the mark with a new one, for the next post.
	 */
	public void generateStamp() {
		stamp = StringUtils.generatorGUID();
	}
}
