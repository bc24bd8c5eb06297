/*
 * Base type and shared helpers for the parsers. Each field is read as text through getString and
 * converted from there, and nested arrays and objects are read as text and parsed again. The
 * instance methods return null unless a subclass overrides them.
 */
package com.velremex.bean.parser;

import com.velremex.bean.PageInfo;
import com.velremex.utils.DateUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IParser<T> {

	public T parserObject(String data) {
		return null;
	}

	public PageInfo<T> parserObjects(String data) {
		return null;
	}

	public static JSONArray createJSONArray(String data) {
		if (StringUtils.isEmpty(data))
			return null;
		try {
			return new JSONArray(data);
		} catch (JSONException e) {
			// Unlike createJSONObject, malformed array text is not swallowed: it surfaces as an
			// unchecked IllegalArgumentException, which callers catch only if their try encloses
			// the call.
			throw new IllegalArgumentException(e);
		}
	}
	public static JSONObject createJSONObject(String data) {
		if (StringUtils.isEmpty(data))
			return null;
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean getBoolean(JSONObject data, String name) {
		return NumberUtils.toBoolean(getString(data, name));
	}
	public static double getDouble(JSONObject data, String name) {
		return NumberUtils.toDouble(getString(data, name));
	}

	public static int getInt(JSONObject data, String name) {
		return NumberUtils.toInt(getString(data, name));
	}

	public static long getLong(JSONObject data, String name) {
		String text = getString(data, name);
		// Empty text gives -1, and non-numeric text throws NumberFormatException.
		return StringUtils.isEmpty(text) ? -1 : Long.parseLong(text);
	}

	public static Date getDate(JSONObject data, String name) {
		return DateUtils.toDate(getString(data, name));
	}

	public static String getString(final JSONObject data, final String name) {
		try {
			String result = StringUtils.toNotNullString(data.getString(name));
			// A missing key gives null, and a value that reads as the text null is also treated as
			// absent.
			return "null".equals(result)?null:result;
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray getArrray(final JSONObject data, final String name) {
		final String result = getString(data, name);
		// Empty text means no nested array, while malformed text throws through createJSONArray.
		return StringUtils.isEmpty(result) ? null : createJSONArray(result);
	}

	public static JSONObject getObject(final JSONObject data, final String name) {
		final String result = getString(data, name);
		return StringUtils.isEmpty(result) ? null : createJSONObject(result);
	}

}
