/*
 * Maps a JSON object onto an Equipment, reading id, quantity, duration and flag as longs and the
 * other fields as strings. convete and the static parser share parse, which returns null for a
 * null object.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Equipment;

import org.json.JSONObject;

public final class EquipmentConveter extends MessageConveter<Equipment>
{

	//转json到封装类型 
	public Equipment convete(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	public static Equipment parser(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	public static Equipment parse(JSONObject obj)
	{
		Equipment bean = null;
		if(obj == null)
			bean = null;
		else 
		{
			bean = new Equipment();
			bean.setId(getLong(obj, "id"));
			bean.setName(getString(obj, "name"));
			bean.setQuantity(getLong(obj, "quantity"));
			bean.setRemark(getString(obj, "remark"));
			bean.setIcon(getString(obj, "icon"));
			// The JSON key here is photot, matching the setter, whereas the car converter reads
			// photo.
			bean.setPhotot(getString(obj, "photot"));
			bean.setOwner(getString(obj, "owner"));
			bean.setVoice(getString(obj, "voice"));
			bean.setDuration(getLong(obj, "duration"));
			bean.setFlag(getLong(obj, "flag"));
		}
		return bean;
	}
}
