package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.Expenses;
import com.velremex.android.api.impl.http.ExpensesListConveter;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.util.Collections;
import java.util.List;

public class JourneyExpensesService extends AbstractService {
	
	public JourneyExpensesService() {
		super();
	}
	
	public List<Expenses> queryExpensesList(long journey, ResultObject result) {
		List<Expenses> expensesList = null;
		final VelremexWebApi api = mWebApi;
		// With no web API or a non-positive journey id, this returns null without sending a
		// request or clearing result.
		if(api != null && journey > 0) {
			// Clears result before the request so that a code left from an earlier call cannot be
			// read as this reply's code.
			result.clear();
			api.getExpensesApi().queryExpensesList(journey, result);
			final int code = result.getCode();
			// STATUS_OK parses the list and STATUS_NO_DATA gives an immutable empty list. Any other
			// code returns null, so callers can tell "no expenses" from a failure.
			if(code == BaseApi.STATUS_OK) {
				expensesList = ExpensesListConveter.parser(result.getContent());
			} else if(code == BaseApi.STATUS_NO_DATA) {
				// 无数据时返回空列表
				expensesList = Collections.emptyList();
			}
		}
		return expensesList;
	}

	@Override
	public void unInitialize() {
		// TODO 释放组件资源
	}
}
