/*
 * Turns a group profile JSON object into a VelremexGroup. parse copies the flat fields into a bean
 * the caller supplies. convete and both parser overloads then read the nested groupAdmin object
 * and keep only its jid, while conveterOfList stops after the flat fields. Every entry point goes
 * through createJSONObject and the shared MessageConveter readers.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexGroup;

import org.json.JSONObject;

/**
 * {
"name":"狂欧车队#...#25035338734452736",
"naturalname":null,
"description":"[sys] ... created a group: ...",
"serviceid":0,
"maxusers":"0",
"subject":null,
"publicroom":1,
"roomid":6146766,
"creationdate":"2013-05-22 03:06:46",
"groupAdmin":{
"jid":"..."
},
"glevel":null,
"icon":null,
"spell":null,
"bgimage":null,
"voice":null,
"duration": 3,
"type":"狂欧车队",
"womanCount":0, 
"manCount":1
}
 *
 */
public final class GroupProfileConveter extends MessageConveter<VelremexGroup> {

	/**
	 * Returns null only when json is null; otherwise it returns the same bean it was given, filled
	 * in. Long fields go through getLong, so "maxusers":"0" becomes 0L, but non-numeric text
	 * throws NumberFormatException.
	 */
	public static VelremexGroup parse(JSONObject json, VelremexGroup bean) {
		if (json==null) {
			return null;
		}
		bean.setName(getString(json, "name"));
		bean.setNaturalname(getString(json, "naturalname"));
		bean.setDescription(getString(json, "description"));
		bean.setServiceid(getLong(json, "serviceid"));
		bean.setMaxusers(getLong(json, "maxusers"));
		bean.setSubject(getString(json, "subject"));
		bean.setPublicroom(getLong(json, "publicroom"));
		bean.setRoomid(getLong(json, "roomid"));
		bean.setCreationdate(getDate(json, "creationdate"));
		bean.setGlevel(getLong(json, "glevel"));
		bean.setIcon(getString(json, "icon"));
		bean.setSpell(getString(json, "spell"));
		bean.setBgimage(getString(json, "bgimage"));
		bean.setVoice(getString(json, "voice"));
		bean.setDuration(getInt(json, "duration"));
		// The JSON keys differ from the setter names here: "type" feeds grouptype, "womanCount"
		// feeds girls and "manCount" feeds boys.
		bean.setGrouptype(getString(json, "type")); 
		bean.setGirls(getInt(json, "womanCount"));
		bean.setBoys(getInt(json, "manCount"));
		return bean;
	}
	
	@Override
	public VelremexGroup convete(String json) {
		JSONObject job = createJSONObject(json);
		VelremexGroup bean = new VelremexGroup();
		bean = parse(job, bean);
		// groupAdmin is read back as JSON text and parsed again; when it is absent, the admin
		// stays unset.
		JSONObject groupAdmin = getObject(job, "groupAdmin");
		if(groupAdmin!=null){
			bean.setGroupadmin(getString(groupAdmin, "jid"));
		}
		return bean;
	}

	public static VelremexGroup parser(String json){
		JSONObject job = createJSONObject(json);
		VelremexGroup bean = new VelremexGroup();
		bean = parse(job, bean);
		JSONObject groupAdmin = getObject(job, "groupAdmin");
		if(groupAdmin!=null){
			bean.setGroupadmin(getString(groupAdmin, "jid"));
		}
		return bean;
	}
	/**
	 * Fills the caller's bean in place instead of returning a new one.
	 */
	public static void parser(String json,VelremexGroup bean){
		JSONObject job = createJSONObject(json);
		bean = parse(job, bean);
		JSONObject groupAdmin = getObject(job, "groupAdmin");
		if(groupAdmin!=null){
			bean.setGroupadmin(getString(groupAdmin, "jid"));
		}
	}
	
	/**
	 * Used for list rows, so it skips the groupAdmin lookup.
	 */
	public static VelremexGroup conveterOfList(String json) {
		JSONObject job = createJSONObject(json);
		VelremexGroup bean = new VelremexGroup();
		bean = parse(job, bean);
		return bean;
	}

}
