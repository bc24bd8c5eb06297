/*
 * Base for every JSON converter here. Subclasses implement convete to turn a payload into T, and
 * they share static helpers that parse text and read typed fields. parse unwraps a response
 * envelope, checks its "code" and passes the "data" text to convete. Every field reader goes
 * through getString, so JSON null, missing keys and the text "null" all come back as null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.NumberUtils;
import com.velremex.android.api.util.StringUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageConveter<T> {

	public abstract T convete(String json);

	/**
	 * Malformed array text throws IllegalArgumentException, whereas createJSONObject below prints
	 * the error and returns null.
	 */
	public static JSONArray createJSONArray(String json) {
		JSONArray result = null;
		boolean isEmpty = StringUtils.isEmpty(json);
		if (!isEmpty) {
			try {
				result = new JSONArray(json);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return result;
	}

	public static JSONObject createJSONObject(String json) {
		JSONObject result = null;
		boolean isEmpty = StringUtils.isEmpty(json);
		if (!isEmpty) {
			try {
				result = new JSONObject(json);
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A missing key makes json.getString throw JSONException, which is turned into null. getObject
	 * and getArrray parse again the text this method returns.
	 */
	public static String getString(JSONObject json, String name) {
		String result = null;
		try {
			String temp = json.getString(name);
			temp = StringUtils.toNotNullString(temp);
			if ("null".equals(temp)) {
				result = null;
			} else {
				result = temp;
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}

	public static boolean getBoolean(JSONObject json, String name) {
		return NumberUtils.toBoolean(getString(json, name));
	}

	public static double getDouble(JSONObject json, String name) {
		return NumberUtils.toDouble(getString(json, name));
	}

	public static int getInt(JSONObject json, String name) {
		return NumberUtils.toInt(getString(json, name));
	}

	/**
	 * Non-numeric text such as "abc" throws NumberFormatException to the caller.
	 */
	public static Long getLong(JSONObject json, String name) {
		Long result = null;
		String temp = getString(json, name);
		if (!StringUtils.isEmpty(temp)) {
			result = Long.parseLong(temp);
		}
		return result;
	}

	public static Date getDate(JSONObject json, String name) {
		return DateUtils.toDate(getString(json, name));
	}

	public static JSONArray getArrray(JSONObject json, String name) {
		String temp = getString(json, name);
		return StringUtils.isEmpty(temp) ? null : createJSONArray(temp);
	}

	public static JSONObject getObject(JSONObject json, String name) {
		String temp = getString(json, name);
		return StringUtils.isEmpty(temp) ? null : createJSONObject(temp);
	}

	/**
	 * Returns null when the envelope is empty or malformed, when code is negative, or when data is
	 * empty; otherwise it returns what convete makes of the data text.
	 */
	public T parse(String json) {
		T bean = null;
		double startTime = System.currentTimeMillis();
		try {
			JSONObject job = createJSONObject(json);
			if (job == null) {
				return null;
			}
			int code = MessageConveter.getInt(job, "code");
			if (code < 0) {
				return null;
			}
			json = MessageConveter.getString(job, "data");
			if (StringUtils.isEmpty(json)) {
				return null;
			}
			bean = convete(json);
			return bean;
		} finally {
			// startTime is a double, so this division is floating point: 250 ms elapsed prints
			// 0.25s. The finally block logs on every path, including the early null returns.
			double taketime = (System.currentTimeMillis() - startTime) / 1000;
			System.out.println("[json]============>>>" + taketime + "s");
		}
	}
}
