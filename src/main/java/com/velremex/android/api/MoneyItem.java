package com.velremex.android.api;

import java.util.Date;

/**
 * One expense row of the cost lists: item 0 is income, any other an expense.
 */
public class MoneyItem {

	private Long id;
	private Double occurmoney;
	private Date occurtime;
	private Long item;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getOccurmoney() {
		return occurmoney;
	}

	public void setOccurmoney(Double occurmoney) {
		this.occurmoney = occurmoney;
	}

	public Date getOccurtime() {
		return occurtime;
	}

	public void setOccurtime(Date occurtime) {
		this.occurtime = occurtime;
	}

	public Long getItem() {
		return item;
	}

	public void setItem(Long item) {
		this.item = item;
	}

}
