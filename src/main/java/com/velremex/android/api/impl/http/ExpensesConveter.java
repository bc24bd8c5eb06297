/*
 * Builds an Expenses from a JSON object in two stages. First, parse copies the flat fields. Then
 * vendorPosition and expensesDetails are read as strings from the same object and handed to
 * PositionConveter and ExpensesDetailListConveter. convete uses converter instances, while parser
 * uses their static forms, and the two differ on a bad detail array: the instance detail path
 * rethrows the JSON error, while the static path logs it and keeps a partial list.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Expenses;
import com.velremex.android.api.ExpensesDetail;

import java.util.List;

import org.json.JSONObject;

public final class ExpensesConveter
  extends MessageConveter<Expenses>
{
    //转json到封装类型 
  public Expenses convete(String dataJson)
  {
    JSONObject data = createJSONObject(dataJson);
    Expenses bean = parse(data);
    // For a null object the nested fields are skipped, so the result stays null.
    if (bean == null)
    {
      bean = null;
    }
    else
    {
      bean.setVendorPosition(new PositionConveter().convete(getString(data, "vendorPosition")));
      List<ExpensesDetail> details = new ExpensesDetailListConveter().convete(getString(data, "expensesDetails"));
      if (details != null) {
        // Details are appended to the list the Expenses already holds rather than replacing it.
        // For a null array, ExpensesDetailListConveter returns an empty list, so nothing is added.
        bean.getDetails().addAll(details);
      }
    }
    return bean;
  }
  
  public static Expenses parser(String dataJson)
  {
     JSONObject data = createJSONObject(dataJson);
     Expenses bean = parse(data);
     if (bean == null)
     {
       bean = null;
     }
     else
     {
       bean.setVendorPosition(PositionConveter.parser(getString(data, "vendorPosition")));
       List<ExpensesDetail> details = ExpensesDetailListConveter.parser(getString(data, "expensesDetails"));
       if (details != null) {
         bean.getDetails().addAll(details);
       }
     }
     return bean;
   }
   
  /**
   * occurmoney is the only double. The dates are occurtime, createdtimes and updatetimes.
   * vendorplace is a long, while vendorname is a string.
   */
  public static Expenses parse(JSONObject obj)
   {
     Expenses bean = null;
     if (obj == null)
     {
       bean = null;
     }
     else
     {
       bean = new Expenses();
       bean.setId(getLong(obj, "id"));
       bean.setJnyid(getLong(obj, "jnyid"));
       bean.setItem(getLong(obj, "item"));
       bean.setOccurmoney(getDouble(obj, "occurmoney"));
       bean.setOccurtime(getDate(obj, "occurtime"));
       bean.setFinance(getString(obj, "finance"));
       bean.setRemark(getString(obj, "remark"));
       bean.setVoice(getString(obj, "voice"));
       bean.setCreator(getString(obj, "creator"));
       bean.setModifier(getString(obj, "modifier"));
       bean.setCreatedtimes(getDate(obj, "createdtimes"));
       bean.setUpdatetimes(getDate(obj, "updatetimes"));
       bean.setFlag(getLong(obj, "flag"));
       bean.setVendorplace(getLong(obj, "vendorplace"));
       bean.setVendorname(getString(obj, "vendorname"));
     }
     return bean;
  }
}
