package com.velremex.bean;

/**
 * v1's name for the outcome of one web call (see the v2 class): adds the readable error a call
 * sets before it reaches the server, and the account-kind flag of the account checks.
 */
public class ResultObject extends com.velremex.android.api.v2.ResultObject {

	/** Whether the account checked is a phone number (else an e-mail address). */
	private boolean boolPhone;

	public void setBoolPhone(boolean boolPhone) {
		this.boolPhone = boolPhone;
	}

	/**
	 * The readable error text, kept as the content the handlers show.
	 */
	public void setError(String error) {
		setContent(error);
	}

	@Override
	public ResultObject clone() {
		return (ResultObject) super.clone();
	}
}
