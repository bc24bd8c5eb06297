/*
 * Maps a JSON object onto a Car field by field, reading ids and counts as longs, buydate as a date
 * and the rest as strings. convete and parser both delegate to the static parse, which returns
 * null for a null object.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Car;

import org.json.JSONObject;

public final class CarConveter extends MessageConveter<Car>
{

	//转json到封装类型 
	public Car convete(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	public static Car parser(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	public static Car parse(JSONObject obj)
	{
		Car bean = null;
		if(obj == null)
			bean = null;
		else 
		{
			bean = new Car();
			// Each lookup uses the exact JSON key name, such as carno or seatnum, through the
			// MessageConveter helpers.
			bean.setId(getLong(obj, "id"));
			bean.setName(getString(obj, "name"));
			bean.setType(getLong(obj, "type"));
			bean.setCarno(getString(obj, "carno"));
			bean.setColour(getString(obj, "colour"));
			bean.setAge(getLong(obj, "age"));
			bean.setBuydate(getDate(obj, "buydate"));
			bean.setSeatnum(getLong(obj, "seatnum"));
			bean.setOil(getString(obj, "oil"));
			bean.setInsurance(getString(obj, "insurance"));
			bean.setIcon(getString(obj, "icon"));
			bean.setPhoto(getString(obj, "photo"));
			bean.setOwner(getString(obj, "owner"));
			bean.setFlag(getLong(obj, "flag"));
		}
		return bean;
	}
}
