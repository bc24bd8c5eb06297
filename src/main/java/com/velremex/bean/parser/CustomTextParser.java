/*
 * Turns a JSON array of text templates into CustomText objects, mapping name to title, template to
 * content and id to sid.
 */
package com.velremex.bean.parser;

import com.velremex.bean.CustomText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomTextParser extends IParser<CustomText> {

	@Override
	public CustomText parserObject(String data) {
		return null;
	}

	private static CustomText parser(JSONObject data) {
		if (data == null)
			return null;
		CustomText text = new CustomText();
		text.setTitle(getString(data, "name"));
		text.setContent(getString(data, "template"));
		text.setSid(getInt(data, "id"));
		return text;
	}

	/**
	 * An empty string yields null and malformed JSON throws from createJSONArray. An element that
	 * is not an object aborts the loop, so the whole call returns null.
	 */
	public static List<CustomText> parserList(String data) {
		final JSONArray array = createJSONArray(data);
		if (array == null)
			return null;
		try {
			List<CustomText> result = new ArrayList<CustomText>();
			for (int i = 0; i < array.length(); i++) {
				CustomText text = parser(array.getJSONObject(i));
				result.add(text);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

}
