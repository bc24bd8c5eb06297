/*
 * Reads user profiles from JSON in two depths. conveterOfList, used for nearby lists, fills only
 * the flat fields. convete and parser fill those too, then add the session key and the nested
 * photos, journeys and groups through the list converters. Every entry point returns null for an
 * empty string before any parsing.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;

import org.json.JSONObject;

/**
 * 
 * VelremexProfileConveter
 */
public final class VelremexProfileConveter extends MessageConveter<VelremexUser> {

	/**
	 * Fills the caller's profile in place and returns that same instance. If either argument is
	 * null, nothing is touched and null is returned.
	 */
	public final static VelremexUser parse(JSONObject obj, VelremexUser profile){
		VelremexUser bean = null;
		if(obj != null && profile != null){

			profile.setUsername(getString(obj, "username"));
			profile.setNickname(getString(obj, "nickname"));
			profile.setSpell(getString(obj, "spell"));
			profile.setSex(getString(obj, "sex"));
			profile.setBirthday(getDate(obj, "birthday"));
			profile.setSignature(getString(obj, "signature"));
			profile.setSkill(getString(obj, "skill"));
			profile.setIcon(getString(obj, "icon"));
			profile.setPhoto(getString(obj, "photo"));
			profile.setOriginal(getString(obj, "original"));
			profile.setBgimage(getString(obj, "bgimage"));
			profile.setUlevel(getLong(obj, "ulevel"));
			profile.setIsvip(getString(obj, "isvip"));
			profile.setVoice(getString(obj, "voice"));
			// "duration" and "ispraise" are read as ints, but "ulevel", "age", "heat" and "praise"
			// as longs.
			profile.setDuration(getInt(obj, "duration"));
			profile.setLot(getDouble(obj, "lot"));
			profile.setLat(getDouble(obj, "lat"));
			profile.setLogintime(getDate(obj, "logintime"));
			profile.setAge(getLong(obj, "age"));
			profile.setHeat(getLong(obj, "heat"));
			profile.setPraise(getLong(obj, "praise"));
			profile.setIspraise(getInt(obj, "ispraise"));
			profile.setRegistrationtimestamp(getDate(obj, "registrationtimestamp"));
			profile.setDistance(getDouble(obj, "distance"));
			bean = profile;
			// The session comes from the "key" field, not from a field named "session".
			bean.setSession(getString(obj, "key"));
		}
		return bean;
	}
	
	/**
	 * An empty string yields null without building a user. Otherwise a new user is filled by the
	 * static convete.
	 */
	@Override
	public VelremexUser convete(String json) {
		VelremexUser bean = null;
		if(StringUtils.isEmpty(json)){
			return bean;
		}
		bean = new VelremexUser();
		return convete(json, bean);
	}
	
	public static VelremexUser parser(String json){
		VelremexUser bean = null;
		if(StringUtils.isEmpty(json)){
			return bean;
		}
		bean = new VelremexUser();
		return convete(json, bean);
	}
	
	/**
	 * The bean passed in is filled and then returned, so callers can reuse an existing user
	 * object.
	 */
	public static VelremexUser convete(String json, VelremexUser bean){
		if(StringUtils.isEmpty(json)){
			return null;
		}
		JSONObject data = createJSONObject(json);
		bean = parse(data, bean);
		bean.setSession(getString(data, "key"));
		// Each nested value is read back as a string and parsed by its own list converter, so
		// those converters' null and error rules apply here.
		bean.setPhotos(UserPhotoListConveter.parser(getString(data, "photos")));
		bean.setJourneys(JourneyListConveter.parser(getString(data, "journeys")));
		bean.setGroups(GroupProfileListConveter.parser(getString(data, "groups")));
		return bean;
	}
	
	/**
	 * The light path for list entries. It reads no photos, journeys, groups or session key.
	 */
	public static VelremexUser conveterOfList(String json){
		VelremexUser bean = null;
		if(StringUtils.isEmpty(json)){
			return null;
		}
		JSONObject data = createJSONObject(json);
		bean = new VelremexUser();
		bean = parse(data, bean);
		return bean;
	}
}
