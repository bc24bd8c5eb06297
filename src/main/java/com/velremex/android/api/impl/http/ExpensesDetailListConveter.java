/*
 * Converts a JSON array into a list of ExpensesDetail, re-parsing each element as a string through
 * ExpensesDetailConveter. Both entry points return an immutable empty list for a null array, so
 * neither returns null.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.ExpensesDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class ExpensesDetailListConveter extends MessageConveter<List<ExpensesDetail>>
{
	public List<ExpensesDetail> convete(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		List<ExpensesDetail> datas = null;
		if(data == null)
		{
			datas = Collections.emptyList();
		}
		else
		{
			datas = new ArrayList<ExpensesDetail>();
			try
			{
				// There is no null check here, so an element that converts to null is added as
				// null.
				for(int i = 0 ; i < data.length() ; i ++)
				{
					ExpensesDetail expenses = new ExpensesDetailConveter().convete(data.getString(i));
					datas.add(expenses);
				}
			}
			catch (JSONException e)
			{
				// Any JSON error aborts the whole conversion as an IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
		return datas;
	}
	
	public static List<ExpensesDetail> parser(String dataJson)
	{
		JSONArray data = createJSONArray(dataJson);
		List<ExpensesDetail> datas = null;
		if(data == null)
		{
			datas = Collections.emptyList();
		}
		else
		{
			datas = new ArrayList<ExpensesDetail>();
			try
			{
				int size = data.length();
				for(int i = 0 ; i < size ; i ++)
				{
					datas.add(ExpensesDetailConveter.parser(data.getString(i)));
				}
			}
			catch (JSONException e)
			{
				// The static form instead logs the error and returns the details read before it.
				e.printStackTrace();
			}
		}
		return datas;
	}
}
