/*
 * Maps one equipment JSON object onto a JourneyEquipment; convete and parser both turn the text
 * into a JSONObject and then call parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyEquipment;

import org.json.JSONObject;

/**
 * 
 {
"equid":1,
"name":"hehe",
"quantity":1,
"jnyid":0,
"owner":"aaa",
"activation":1
}
 *
 */
public final class JourneyEquipmentConveter extends MessageConveter<JourneyEquipment> {

	@Override
	public JourneyEquipment convete(String json) {
		final JSONObject job = createJSONObject(json);
		return parse(job);
	}

	/**
	 * Null input gives null. quantity, equid and jnyid are Long and stay null when the key is
	 * absent, and "activation" becomes a boolean through getBoolean.
	 */
	public static JourneyEquipment parse(final JSONObject job) {
		if (job==null) {
			return null;
		}
		JourneyEquipment bean = new JourneyEquipment();
		bean.setEquid(getLong(job, "equid"));
		bean.setName(getString(job, "name"));
		bean.setQuantity(getLong(job, "quantity"));
		bean.setJnyid(getLong(job, "jnyid"));
		bean.setOwner(getString(job, "owner"));
		bean.setActivation(getBoolean(job, "activation"));
		return bean;
	}
	
	public static JourneyEquipment parser(String json){
		JSONObject object = createJSONObject(json);
		return parse(object);
	}

}
