package com.velremex.bean;

/**
 * The phone number and e-mail address bound to the account.
 */
public class BindAccountData {

	private String phone;
	private String email;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
