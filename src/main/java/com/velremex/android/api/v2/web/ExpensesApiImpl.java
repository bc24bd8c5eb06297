/*
 * Expense client: it lists a journey's expenses by GET, saves an expense with an optional voice
 * file by multipart POST, and deletes one by POST with its id in the path, each call carrying the
 * session id.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.Expenses;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ExpensesApiImpl extends BaseApi implements ExpensesApi {

	protected ExpensesApiImpl(ConnectConfig config) {
		super(config);
	}


	@Override
	public boolean queryExpensesList(long journeyId, ResultObject result) {
		boolean success = false;
		// Only negative ids are rejected; zero is sent to the server.
		if (journeyId < 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("行程ID不能为空");
		} else {
			Map<String, Object> param = withSessionParameterMap();
			param.put("jnyid", journeyId);
			
			String url = this.buildGetURL("/expenses/list",param);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}
	
	@Override
	public boolean saveExpenses(Expenses info, File voice, ResultObject result) {
		
		boolean success = false;
		if (info == null || info.getJnyid() == null) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("账单或者行程ID不能为空");
		} else {
			Map<String,File> files = null;
			// If a voice file is given but missing on disk, the call stops with ERROR_PARAMTER
			// before any request. With no voice, files stays null and only the form fields are
			// posted.
			if (voice != null) {
				if (voice.exists()) {
					files = new LinkedHashMap<String, File>();
					files.put("desvoice", voice);
				} else {
					result.setCode(ERROR_PARAMTER);
					result.setContent("活动语音描述"+voice.getName()+"不存在");
					return success;
				}
			}
			
			String url = buildPostURL("/expenses/save");
			Map<String, Object> param = info.toMap();
			// This runs after toMap, so the session id replaces any "_id" entry the expense map
			// already holds.
			fillSessionToMap(param);
			
			success = mHttpExecutor.doPost(url, param,files,result);
		}
		return success;
	}


	@Override
	public boolean deleteExpenses(long expensesid, ResultObject result) {
		boolean success = false;
		if (expensesid < 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("账单ID不能为空");
		} else {
			String url = buildPostURL("/expenses/delete/"+expensesid);
			success = mHttpExecutor.doPost(url,withSessionParameterMap(), result);
		}
		return success;
	}

}
