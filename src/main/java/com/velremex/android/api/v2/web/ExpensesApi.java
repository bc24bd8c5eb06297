package com.velremex.android.api.v2.web;

import com.velremex.android.api.Expenses;
import com.velremex.android.api.v2.ResultObject;

import java.io.File;

public interface ExpensesApi {

	/**
	 * 查询费用列表
	 * @param journeyId
	 * @param result
	 * @return
	 */
	public boolean queryExpensesList(long journeyId,ResultObject result);
	
	/**
	 * 保存一个费用
	 * @param info
	 * @param voice
	 * @param result
	 * @return
	 */
	public boolean saveExpenses(Expenses info,File voice, ResultObject result);
	
	/**
	 * 删除一封费用
	 * @param exId
	 * @param result
	 * @return
	 */
	public boolean deleteExpenses(long exId,ResultObject result);

}
