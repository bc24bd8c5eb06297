/*
 * Passes the payload through unchanged, with no JSON parsing, for responses whose raw text is the
 * result.
 */
package com.velremex.android.api.impl.http;

public class EmptyConveter extends MessageConveter<String>
{
	//转json到封装类型
	public String convete(String dataJson)
	{
		return dataJson;
	}
}
