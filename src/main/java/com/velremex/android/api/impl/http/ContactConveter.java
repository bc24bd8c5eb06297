/*
 * Builds a Contact from the username, name and phone keys of a JSON object. parse is an instance
 * method here, so callers need a converter instance, and a null object gives null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Contact;

import org.json.JSONObject;

public class ContactConveter extends MessageConveter<Contact>
{

	//转json到封装类型 
	public Contact convete(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	//json对象转JavaBean
	public Contact parse(JSONObject obj)
	{
		Contact bean = null;
		if(obj == null)
			bean = null;
		else 
		{
			bean = new Contact();
			bean.setUsername(getString(obj, "username"));
			bean.setName(getString(obj, "name"));
			bean.setPhone(getString(obj, "phone"));
		}
		return bean;
	}
}
