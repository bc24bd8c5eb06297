/*
 * Maps the two login kinds to the integer codes 1 and 2, which getCode returns.
 */
package com.velremex.android.api;

/**
 * 登录类型枚举
 * 
 */
public enum LoginType {
	/** 普通登录 **/
	TYPE_NORMAL(1),
	/** 游客登录 **/
	TYPE_PASSBY(2);

	private int mCode;

	LoginType(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
