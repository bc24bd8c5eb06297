/*
 * Maps the two sex values to the string codes "0" and "1", which getCode returns.
 */
package com.velremex.android.api;

/**
 * 性别枚举
 * 
 */
public enum SexType {
	/** 女 **/
	WOMAN("0"),
	/** 男 **/
	MAN("1");

	private String mType;

	SexType(String type) {
		mType = type;
	}

	public String getCode() {
		return mType;
	}
}
