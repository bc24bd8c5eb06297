/*
 * Converts a JSON array into a list of Expenses, passing each element as a string to
 * ExpensesConveter, so each entry also gets its vendor position and details. convete uses
 * instances and rethrows JSON errors as IllegalArgumentException. parser uses the static forms,
 * logs the error and returns the expenses read so far.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Expenses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpensesListConveter
  extends MessageConveter<List<Expenses>>
{
  public List<Expenses> convete(String dataJson)
  {
    JSONArray data = createJSONArray(dataJson);
    List<Expenses> datas = null;
    if (data == null)
    {
      // Collections.emptyList is immutable, so callers cannot add to it.
      datas = Collections.emptyList();
    }
    else
    {
      datas = new ArrayList<Expenses>();
      try
      {
        for (int i = 0; i < data.length(); i++)
        {
          Expenses expenses = new ExpensesConveter().convete(data.getString(i));
          // Null results are kept as list entries without a check.
          datas.add(expenses);
        }
      }
      catch (JSONException e)
      {
        throw new IllegalArgumentException(e);
      }
    }
    return datas;
  }
  
  public static List<Expenses> parser(String dataJson)
  {
    JSONArray data = createJSONArray(dataJson);
    List<Expenses> datas = null;
    if (data == null)
    {
      datas = Collections.emptyList();
    }
    else
    {
      datas = new ArrayList<Expenses>();
      try
      {
        int size = data.length();
        for (int i = 0; i < size; i++) {
            datas.add(ExpensesConveter.parser(data.getString(i)));
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return datas;
  }
}
