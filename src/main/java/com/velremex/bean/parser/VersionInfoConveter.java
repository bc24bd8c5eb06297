/*
 * Builds a VersionInfo from a JSON object, mapping log to description and updLink to url and
 * reading pubdate as a date. The parser method first turns text into an object, and a null object
 * gives null.
 */
package com.velremex.bean.parser;

import com.velremex.bean.VersionInfo;

import org.json.JSONObject;

public  final class VersionInfoConveter extends IParser<VersionInfo>{

	public static VersionInfo parse(JSONObject jo) {
		if (jo == null)
			return null;
		VersionInfo bean = new VersionInfo();
		bean.setMajorVersion(getString(jo, "major"));
		bean.setAccessoryVersion(getString(jo, "accessory"));
		bean.setDescription(getString(jo, "log"));
		bean.setUrl(getString(jo, "updLink"));
		bean.setPlatform(getString(jo, "platform"));
		bean.setPubDate(getDate(jo, "pubdate"));
		return bean;
	}

	public static VersionInfo parser(String json) {
		JSONObject jo = createJSONObject(json);
		return parse(jo);
	}
}
