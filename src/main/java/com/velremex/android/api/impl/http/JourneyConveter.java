/*
 * Builds Journey objects from journey JSON. parse fills the flat fields of a Journey the caller
 * supplies and derives the role. parser and parserJson then add the nested departurePosition and
 * organizerData through PositionConveter and VelremexProfileConveter, while conveterOfList, used
 * for list rows, keeps only the flat fields. Every entry point parses its text with
 * createJSONObject, so empty or malformed input reaches parse as null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Journey;
import com.velremex.android.api.v2.RoleType;

import org.json.JSONObject;

/**
 * 
 	"id": "20",
	"title": "test",
	"spell": "test",
	"type": 1,
	"departure": 0,
	"departurePosition": {
		"addr": "上海市上海市黄浦区",
		"lat": 31.164082797638023,
		"lon": 121.461748084229
	},
	"gooff": 1369908495000,
	"destinations": null,
	"days": 6,
	"itinerary": "",
	"remark": "",
	"voice": "",
	"duration": 0,
	"bgimage": "...",
	"icon": "...",
	"state": "0",
	"heat": 0,
	"organizer": "...",
	"groupname": "集合了#14#1369873964716",
	"isopen": 0,
	"flag": 0,
	"heat": 1,
	"praise": 0,
	"role": "0",
	"actionMinute": "15:49",
	"organizerData":{
		[AccountProfile](AccountProfile.html)
	}
 *
 */
public class JourneyConveter extends MessageConveter<Journey> {

	@Override
	public Journey convete(String json) {
		return parser(json);
	}
	
	/**
	 * Returns null only when job is null; otherwise it returns the journey it was given. Long
	 * fields throw NumberFormatException on non-numeric text: "id":"20" parses to 20, but "id":"x"
	 * throws.
	 */
	public static final Journey parse(JSONObject job,Journey journey){
		if (job==null) {
			return null;
		}
		journey.setId(getLong(job, "id"));
		journey.setTitle(getString(job, "title"));
		journey.setSpell(getString(job, "spell"));
		journey.setType(getLong(job, "type"));
		journey.setDeparture(getLong(job, "departure"));
		journey.setGooff(getDate(job,"gooff"));
		journey.setDays(getLong(job, "days"));
		journey.setItinerary(getString(job, "itinerary"));
		journey.setRemark(getString(job, "remark"));
		journey.setVoice(getString(job, "voice"));
		journey.setDuration(getLong(job, "duration"));
		journey.setBgimage(getString(job, "bgimage"));
		journey.setIcon(getString(job, "icon"));
		journey.setState(getString(job, "state"));
		journey.setHeat(getLong(job, "heat"));
		journey.setOrganizer(getString(job, "organizer"));
		journey.setGroupname(getString(job, "groupname"));
		journey.setIsopen(getLong(job, "isopen"));
		journey.setFlag(getLong(job, "flag"));
		journey.setHeat(getLong(job, "heat"));
		journey.setPraise(getLong(job, "praise"));
		journey.setIspraise(getLong(job,"ispraise"));
		journey.setMileage(getLong(job,"mileage"));
		// The cost comes from the "expenses" key.
		journey.setCost(getLong(job,"expenses"));
		// A role that is present is mapped through RoleType.createRole and stored as its code; a
		// missing role stores the UNKOWN code, so a role is always set.
		Long role = getLong(job, "role");
		if(role!=null){
			journey.setRole(RoleType.createRole(role).getCode());
		}else{
			journey.setRole(RoleType.UNKOWN.getCode());
		}
		return journey;
	}

	public static Journey parser(String json) {
		JSONObject job = createJSONObject(json);
		Journey journey = new Journey();
		journey = parse(job, journey);
		if (journey==null) {
			return null;
		}
		// The nested objects are passed on as JSON text. This point is reached only after parse
		// succeeded, because parse returns null when job is null.
		journey.setDeparturePosition(PositionConveter.parser(getString(job,
				"departurePosition")));
		journey.setOrganizerData(VelremexProfileConveter.parser(getString(job,
				"organizerData")));
		return journey;
	}
	public static Journey conveterOfList(String json){
		JSONObject job = createJSONObject(json);
		Journey journey = new Journey();
		journey = parse(job, journey);
		return journey;
	}
	/**
	 * Fills the caller's journey in place and returns true on both paths.
	 */
	public static boolean parserJson(String json,Journey journey){
		JSONObject job = createJSONObject(json);
		journey = parse(job, journey);
		if (journey==null) {
			return true;
		}
		journey.setDeparturePosition(PositionConveter.parser(getString(job,
				"departurePosition")));
		journey.setOrganizerData(VelremexProfileConveter.parser(getString(job,
				"organizerData")));
		return true;
	}

}
