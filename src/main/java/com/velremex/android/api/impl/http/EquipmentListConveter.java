/*
 * Converts a JSON array into a list of Equipment by reading each element as a string and feeding
 * it to EquipmentConveter.parser.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Equipment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class EquipmentListConveter extends MessageConveter<List<Equipment>>
{
	//转json到封装类型 
	public List<Equipment> convete(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseList(data);
	}
	
	public static List<Equipment> parser(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseList(data);
	}
	
	public static List<Equipment> parseList(JSONArray objs)
	{
		List<Equipment> list = null;
		// A null array gives null rather than an empty list.
		if(objs != null)
		{
			list = new ArrayList<Equipment>();
			try
			{
				int size = objs.length();
				for(int i = 0 ; i < size ; i ++)
				{
            		Equipment obj =  EquipmentConveter.parser(objs.getString(i));
            		// Elements that convert to null are skipped, so the list can be shorter than
            		// the array.
            		if(obj != null)
            			list.add(obj);
				}
			}
			catch (JSONException e)
			{
				// On a JSON error, the equipment parsed before it is returned.
				e.printStackTrace();
			}
		}
		return list;
	}

}
