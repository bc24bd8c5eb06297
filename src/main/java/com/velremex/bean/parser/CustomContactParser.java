/*
 * Turns a JSON array of contact records into CustomContact objects: parserList builds the array
 * and hands each element to the private parser, which copies id, name and phone.
 */
package com.velremex.bean.parser;

import com.velremex.bean.CustomContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomContactParser extends IParser<CustomContact> {

	@Override
	public CustomContact parserObject(String data) {
		return null;
	}

	private static CustomContact parser(final JSONObject data) {
		if (data == null)
			return null;
		final CustomContact contact = new CustomContact();
		contact.setSid(getInt(data, "id"));
		contact.setUsername(getString(data, "name"));
		contact.setUserPhone(getString(data, "phone"));
		return contact;
	}

	/**
	 * Empty input gives null, and malformed JSON throws IllegalArgumentException from
	 * createJSONArray because that call sits outside the try. Any failure inside the loop discards
	 * the partial list and returns null.
	 */
	public static List<CustomContact> parserList(String data) {
		final JSONArray array = createJSONArray(data);
		if (array == null)
			return null;
		try {
			List<CustomContact> result = new ArrayList<CustomContact>();
			for (int i = 0; i < array.length(); i++) {
				CustomContact contact = parser(array.getJSONObject(i));
				result.add(contact);
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

}
