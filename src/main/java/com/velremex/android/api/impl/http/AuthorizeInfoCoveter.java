/*
 * Builds an AuthorizeInfo from a JSON object, taking the account from the username key and the key
 * from the key key. convete and the static parser share parse.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.AuthorizeInfo;

import org.json.JSONObject;

public final class AuthorizeInfoCoveter extends MessageConveter<AuthorizeInfo>
  
{
    //转json到封装类型 
	public AuthorizeInfo convete(String message)
	{
		JSONObject data = createJSONObject(message);
		return parse(data);
	}
	
	
	
	public static AuthorizeInfo parser(String message)
	{
		JSONObject data = createJSONObject(message);
		return parse(data);
	}
	
	//json对象转JavaBean
	public static AuthorizeInfo parse(JSONObject obj)
	{
		AuthorizeInfo bean = null;
		// A null object gives a null result rather than an empty bean.
		if(obj == null)
			bean = null;
		else 
		{
			bean = new AuthorizeInfo();
			bean.setAccount(getString(obj, "username"));
			bean.setKey(getString(obj, "key"));
		}
		return bean;
	}
}
