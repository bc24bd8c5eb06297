/*
 * Maps a JSON object onto GroupPhotos, reading id and indexof as longs and isface, icon, photot,
 * groupid and original as strings. Only the instance convete exists, and a null object gives null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.GroupPhotos;

import org.json.JSONObject;

public class GroupPhotosConveter extends MessageConveter<GroupPhotos>
{
	public GroupPhotos convete(String message)
	{
		JSONObject data = createJSONObject(message);
		return parse(data);
	}
	
	public GroupPhotos parse(JSONObject obj)
	{
		GroupPhotos bean = null;
		if(obj == null)
			bean = null;
		else 
		{
			bean = new GroupPhotos();
			bean.setId(getLong(obj, "id"));
			bean.setIndexof(getLong(obj, "indexof"));
			// isface is kept as a string, not converted to a boolean.
			bean.setIsface(getString(obj, "isface"));
			bean.setIcon(getString(obj, "icon"));
			bean.setPhotot(getString(obj, "photot"));
			bean.setGroupid(getString(obj, "groupid"));
			bean.setOriginal(getString(obj, "original"));
		}
		
		return bean;
	}
	
}
