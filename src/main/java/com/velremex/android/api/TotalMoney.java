/*
 * Holds three money totals, all starting at 0.0, and a list of per-person details. toString prints
 * every field, and the list stays null until setPersonDetails is called.
 */
package com.velremex.android.api;

import java.util.List;

/**
 * 总金额类
 */
public class TotalMoney {

	private Double proceeds=0.0;//获得金额
	private Double consume=0.0;//支出金额
	private Double balance=0.0;//可用金额
	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show through getPersonDetails.
	 */
	private List<PersonalMoney> personDetails;//个人明细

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

	public List<PersonalMoney> getPersonDetails() {
		return personDetails;
	}

	public void setPersonDetails(List<PersonalMoney> personDetails) {
		this.personDetails = personDetails;
	}

	@Override
	public String toString() {
		return "TotalMoney [proceeds=" + proceeds + ", consume=" + consume + ", balance=" + balance + ", personDetails=" + personDetails + "]";
	}

}
