/*
 * Turns a JSON array of activity items into a list of ActivityItem. Each element is parsed with
 * ScheduleActivityConveter, and its nested activity position is then filled through
 * PositionConveter. convete and the static parser both build the array with createJSONArray and
 * hand it to parseList.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.ActivityItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListConveter extends MessageConveter<List<ActivityItem>>
{
	public List<ActivityItem> convete(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseList(data);
	}
	
	public static List<ActivityItem> parser(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		return parseList(data);
	}
	
	public static List<ActivityItem> parseList(JSONArray objs)
	{
		{
			List<ActivityItem> list = null;
			// A null array yields an immutable empty list, so parseList never returns null.
			if(objs == null)
				list = Collections.emptyList();
			else
			{
				list = new ArrayList<ActivityItem>();
				try
				{
					int size = objs.length();
					for(int i = 0 ; i < size ; i ++)
					{
						JSONObject temp = objs.getJSONObject(i);
						ActivityItem obj =  ScheduleActivityConveter.parse(temp);
						// activityposition is read as a string from the same element and parsed
						// separately, after the base fields.
						obj.setActivityposition(PositionConveter.parser(getString(temp, "activityposition")));
						list.add(obj);
					}
				}
				catch (JSONException e)
				{
					// The loop stops here, and the items parsed before the error are still
					// returned.
					e.printStackTrace();
				}
				
			}
			return list;
		}
			
	}
   
}
