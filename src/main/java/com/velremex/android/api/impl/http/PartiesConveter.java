/*
 * Maps one JSON object onto a Parties bean field by field. Both the instance convete and the
 * static parser first turn the text into an object and then share parse, so a new field only needs
 * adding in parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Parties;

import org.json.JSONObject;

/**
 * 
 * PartiesConveter
 */
public final class PartiesConveter extends MessageConveter<Parties> {

	/**
	 * A null object gives null. Otherwise every field is set, with "id", "person", "persontype"
	 * and "flag" read as longs and the rest as strings.
	 */
	public static Parties parse(JSONObject obj) {
		Parties bean = null;
		if(obj != null){
			bean = new Parties();
			bean.setId(getLong(obj, "id"));
			bean.setPerson(getLong(obj, "person"));
			bean.setName(getString(obj, "name"));
			bean.setPhone(getString(obj, "phone"));
			bean.setSex(getString(obj, "sex"));
			bean.setPersontype(getLong(obj, "persontype"));
			bean.setIcon(getString(obj, "icon"));
			bean.setPhoto(getString(obj, "photo"));
			bean.setOwner(getString(obj, "owner"));
			bean.setFlag(getLong(obj, "flag"));
		}
		return bean;
	}
	
	@Override
	public Parties convete(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
	
	/**
	 * Static entry point used by PartiesListConveter for each array element.
	 */
	public static Parties parser(String json) {
		JSONObject data = createJSONObject(json);
		return parse(data);
	}
}
