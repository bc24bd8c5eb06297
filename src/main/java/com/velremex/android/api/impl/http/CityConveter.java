/*
 * Converts a JSON array of regions into a list of City. parseList reads each element as a string,
 * conveterOfList re-parses it into a JSON object and a fresh City, and parse copies the fields
 * into that City. Here a JSON error is rethrown as IllegalArgumentException, so no partial list is
 * returned.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityConveter extends MessageConveter<List<City>>
{
	public List<City> convete(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseList(data);
	}
	
	public static List<City> parser(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseList(data);
	}

	public static City conveterOfList(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		// A new City is made on each call, so list entries never share an instance.
		City bean = new City();
		return parse(data,bean);
	}

	public static List<City> parseList(JSONArray objs)
	{
		List<City> list = null;
		// A null array gives null rather than an empty list.
		if (objs == null)
			list = null;
		else
		{
			list = new ArrayList<City>();
			try
			{
				int size = objs.length();
				for (int i = 0; i < size; i++)
				{
					City obj = conveterOfList(objs.getString(i));
					// Null results, which come from a null object, are skipped.
					if (obj != null)
						list.add(obj);

				}
			}
			catch (JSONException e)
			{
				throw new IllegalArgumentException(e);
			}
		}
		return list;
	}

	/**
	 * Fills the City passed in and returns that same reference. If either argument is null, it
	 * returns null and leaves the City untouched.
	 */
	public static City parse(JSONObject obj, City city)
	{
		City bean = null;
		if (obj == null || city == null)
			bean = null;
		else
		{
			bean = city;
			bean.setCodeword(getString(obj, "codeword"));
			bean.setId(getInt(obj, "id"));
			bean.setName(getString(obj, "name"));
			bean.setParentid(getString(obj, "parentid"));
			bean.setParentRegion(getString(obj, "parentregion"));
			bean.setRanker(getString(obj, "ranker"));
			bean.setSpell(getString(obj, "spell"));
			bean.setStep(getString(obj, "step"));
			// lat and lot are read as doubles and id as an int; every other field is a string.
			bean.setLat(getDouble(obj, "lat"));
			bean.setLot(getDouble(obj, "lot"));
		}
		return bean;
	}
}
