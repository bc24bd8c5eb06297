/*
 * Wraps a team's spending details as a list of date-grouped entries.
 */
package com.velremex.android.api;

import java.util.List;

public class TeamTotalMoney {
	/**
	 * Starts null, unlike the empty list in PersonalTotalMoney, so callers must check it before
	 * iterating.
	 */
	private List<DateGroupMoneyList> expensesDetails;

	public List<DateGroupMoneyList> getExpensesDetails() {
		return expensesDetails;
	}

	public void setExpensesDetails(List<DateGroupMoneyList> expensesDetails) {
		this.expensesDetails = expensesDetails;
	}

	@Override
	public String toString() {
		return "TeamTotalMoney [expensesDetails=" + expensesDetails + "]";
	}
}
