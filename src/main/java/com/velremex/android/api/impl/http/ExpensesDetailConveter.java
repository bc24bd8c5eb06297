/*
 * Maps a JSON object onto an ExpensesDetail, reading id, expid and flag as longs, money as a
 * double and the consumer fields as strings. convete and the static parser both go through parse,
 * which returns null for a null object.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.ExpensesDetail;

import org.json.JSONObject;

public final class ExpensesDetailConveter extends MessageConveter<ExpensesDetail>
{
	//转json到封装类型 
	public ExpensesDetail convete(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	public static ExpensesDetail parser(String dataJson)
	{
		JSONObject data = createJSONObject(dataJson);
		return parse(data);
	}
	
	public static ExpensesDetail parse(JSONObject obj)
	{
		ExpensesDetail bean = null;
		if(obj == null)
		{
			bean = null;
		}
		else 
		{
			bean = new ExpensesDetail();
			bean.setId(getLong(obj, "id"));
			bean.setMoney(getDouble(obj, "money"));
			bean.setConsumer(getString(obj, "consumer"));
			// consumerName is the one camel-case key; the other keys are lowercase.
			bean.setConsumerName(getString(obj, "consumerName"));
			bean.setExpid(getLong(obj, "expid"));
			bean.setFlag(getLong(obj, "flag"));
		}
		return bean;
	}
}
