/*
 * Maps one journey car JSON object onto a JourneyCar; convete and parser both parse the text
 * first, then call parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.JourneyCar;

import org.json.JSONObject;

/**
 * 
 {
"carid":1,
"name":"hehe",
"emptyseats":8,
"jnyid":0,
"owner":"...",
"activation":1
}
 *
 */
public final class JourneyCarConveter extends MessageConveter<JourneyCar> {

	@Override
	public JourneyCar convete(String json) {
		final JSONObject job = createJSONObject(json);
		return parse(job);
	}

	/**
	 * Null input gives null. getBoolean turns the "activation" value into a boolean, and carid,
	 * emptyseats and jnyid are Long and stay null when absent.
	 */
	public static JourneyCar parse(final JSONObject job) {
		if (job==null) {
			return null;
		}
		JourneyCar bean = new JourneyCar();
		bean.setCarid(getLong(job, "carid"));
		bean.setName(getString(job, "name"));
		bean.setEmptyseats(getLong(job, "emptyseats"));
		bean.setJnyid(getLong(job, "jnyid"));
		bean.setOwner(getString(job, "owner"));
		bean.setActivation(getBoolean(job, "activation"));
		return bean;
	}
	
	
	public static JourneyCar parser(String json){
		JSONObject object = createJSONObject(json);
		return parse(object);
	}

}
