/*
 * Builds a Friendly from the username, owner and remark keys of a JSON object. parse is an
 * instance method and returns null for a null object.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Friendly;

import org.json.JSONObject;

public class FriendlyConveter extends MessageConveter<Friendly>
{

	//转json到封装类型 
	public Friendly convete(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	//json对象转JavaBean
	public Friendly parse(JSONObject obj)
	{
		Friendly bean = null;
		if(obj == null)
			bean = null;
		else 
		{
			bean = new Friendly();
			bean.setUsername(getString(obj, "username"));
			bean.setOwner(getString(obj, "owner"));
			bean.setRemark(getString(obj, "remark"));
		}
		return bean;
	}
}
