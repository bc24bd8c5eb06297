/*
 * Converts a JSON array into a list of Car by reading each element as a string and passing it to
 * CarConveter.parser.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Car;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class CarListConveter extends MessageConveter<List<Car>>
{
	//转json到封装类型 
	public List<Car> convete(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseCarList(data);
	}
	
	public static List<Car> parser(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseCarList(data);
	}
	
	public static List<Car> parseCarList(JSONArray objs)
	{
		List<Car> list = null;
		// A null array returns null, not an empty list, so callers must check for null.
		if(objs != null)
		{
			list = new ArrayList<Car>();
			try
			{
				int size = objs.length();
				for(int i = 0 ; i < size ; i ++)
				{
					
            		Car obj =  CarConveter.parser(objs.getString(i));
            		// Elements that convert to null are dropped, so the list can be shorter than
            		// the array.
            		if(obj != null)
            			list.add(obj);
				}
			}
			catch (JSONException e)
			{
				// The loop stops at the first bad element, and the cars read so far are returned.
				e.printStackTrace();
			}
			
		}
		return list;
	}

}
