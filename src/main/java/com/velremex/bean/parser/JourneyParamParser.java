/*
 * Turns the JSON object of journey filter options into a JourneyParam. The static parser reads the
 * classes, filtrate, location and order arrays in that order, builds one nested Classify,
 * Filtrate, Location or Order per element, and adds each to the result. Filtrate, location and
 * order entries all take their name from "key" and their code from "value". parserClassify builds
 * a Classify from one object and is also used by JourneyParser for theme arrays.
 */
package com.velremex.bean.parser;

import com.velremex.bean.JourneyParam;

import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyParamParser extends IParser<JourneyParam> {

	@Override
	public JourneyParam parserObject(String json) {
		return null;
	}

	public static JourneyParam parser(String str) {
		JSONObject json = createJSONObject(str);
		if (json == null) {
			return null;
		}
		JourneyParam param = new JourneyParam();
		// All four arrays share one try block, so an exception in any element stops the remaining
		// sections, yet the partly filled param is still returned rather than null.
		try {
			JSONArray clas = getArrray(json, "classes");
			if (clas != null) {
				int size = clas.length();
				for (int i = 0; i < size; i++) {
					JSONObject jo = clas.getJSONObject(i);
					JourneyParam.Classify c = new JourneyParam.Classify();
					c.setId(getInt(jo, "id"));
					c.setName(getString(jo, "name"));
					c.setIcon(getString(jo, "icon"));
					c.setValid(getString(jo, "valid"));
					c.setDisplayOrder(getInt(jo, "displayOrder"));
					param.addClassify(c);
				}
			}
			JSONArray fils = getArrray(json, "filtrate");
			if (fils != null) {
				for (int i = 0, size = fils.length(); i < size; i++) {
					JSONObject jo = fils.getJSONObject(i);
					JourneyParam.Filtrate f = new JourneyParam.Filtrate();
					f.setName(getString(jo, "key"));
					f.setCode(getString(jo, "value"));
					param.addFiltrate(f);
				}
			}
			JSONArray locs = getArrray(json, "location");
			if (locs != null) {
				for (int i = 0, size = locs.length(); i < size; i++) {
					JSONObject jo = locs.getJSONObject(i);
					JourneyParam.Location l = new JourneyParam.Location();
					l.setName(getString(jo, "key"));
					l.setCode(getString(jo, "value"));
					param.addLocation(l);
				}
			}
			JSONArray orders = getArrray(json, "order");
			if (orders != null) {
				for (int i = 0, size = orders.length(); i < size; i++) {
					JSONObject jo = orders.getJSONObject(i);
					JourneyParam.Order o = new JourneyParam.Order();
					o.setName(getString(jo, "key"));
					o.setCode(getString(jo, "value"));
					param.addOrders(o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * Reads only id, name and icon; valid and displayOrder, which parser fills for the classes
	 * array, are not set here.
	 */
	public static JourneyParam.Classify parserClassify(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		JourneyParam.Classify c = new JourneyParam.Classify();
		c.setId(getInt(jo, "id"));
		c.setName(getString(jo, "name"));
		c.setIcon(getString(jo, "icon"));
		return c;
	}
}
