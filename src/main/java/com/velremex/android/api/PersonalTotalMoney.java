/*
 * Holds one person's income, spending and balance, with the spending details grouped by date.
 */
package com.velremex.android.api;

import java.util.ArrayList;
import java.util.List;

public class PersonalTotalMoney {
	/**
	 * The amounts start at 0 and the detail list starts empty, so getters return null only after a
	 * setter is given null.
	 */
	private Double proceeds = 0D;// 收入
	private Double consume = 0D;// 消费
	/**
	 * balance is stored as set; it is not derived from proceeds minus consume.
	 */
	private Double balance = 0D;// 余额
	private List<DateGroupMoneyList> expensesDetails = new ArrayList<DateGroupMoneyList>();

	public Double getProceeds() {
		return proceeds;
	}

	public void setProceeds(Double proceeds) {
		this.proceeds = proceeds;
	}

	public Double getConsume() {
		return consume;
	}

	public void setConsume(Double consume) {
		this.consume = consume;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public List<DateGroupMoneyList> getExpensesDetails() {
		return expensesDetails;
	}

	public void setExpensesDetails(List<DateGroupMoneyList> expensesDetails) {
		this.expensesDetails = expensesDetails;
	}

	@Override
	public String toString() {
		return "PersonalTotalMoney [proceeds=" + proceeds + ", consume="
				+ consume + ", balance=" + balance + ", expensesDetails="
				+ expensesDetails + "]";
	}
}
