/*
 * Holds one member's cost totals as they are set. The class does no arithmetic, so balance is
 * never checked against proceeds and consume.
 */
package com.velremex.android.api;

/**
 * One member's income, expenses and balance in a journey's cost totals.
 */
public class PersonalMoney {

	/**
	 * person and personName are separate strings, and nothing here keeps them in step.
	 */
	private String person;
	private String personName;
	private Double proceeds;
	private Double consume;
	private Double balance;

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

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

}
