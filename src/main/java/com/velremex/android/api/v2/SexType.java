/*
 * Maps sex to string codes, WOMAN to "0" and MAN to "1", which callers read through getCode.
 */
package com.velremex.android.api.v2;

public enum SexType {
	WOMAN("0"), MAN("1");

	private String mType;

	SexType(String type) {
		this.mType = type;
	}

	public String getCode() {
		return mType;
	}
}
