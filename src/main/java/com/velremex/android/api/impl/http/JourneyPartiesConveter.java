/*
 * Maps one journey party JSON object onto a JourneyParties; convete and parser both reach parse
 * after createJSONObject.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyParties;

import org.json.JSONObject;

public final class JourneyPartiesConveter extends MessageConveter<JourneyParties> {

	@Override
	public JourneyParties convete(String json) {
		final JSONObject job = createJSONObject(json);
		return parse(job);
	}

	/**
	 * Null input gives null. jnyid and prtid are Long and stay null when missing, and activation
	 * becomes a boolean through getBoolean.
	 */
	public static JourneyParties parse(final JSONObject job) {
		if (job==null) {
			return null;
		}
		JourneyParties bean = new JourneyParties();
		bean.setJnyid(getLong(job, "jnyid"));
		bean.setName(getString(job, "name"));
		bean.setPrtid(getLong(job, "prtid"));
		bean.setOwner(getString(job, "owner"));
		bean.setActivation(getBoolean(job, "activation"));
		return bean;
	}
	
	
	public static JourneyParties parser(String json){
		JSONObject object = createJSONObject(json);
		return parse(object);
	}

}
