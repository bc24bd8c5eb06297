/*
 * Maps the two login kinds to integer codes 1 and 2, which callers read through getCode.
 */
package com.velremex.android.api.v2;

public enum LoginType {
	TYPE_NORMAL(1), // totoole登录类型
	TYPE_PASSBY(2); // 第三方登录

	private int mCode;

	LoginType(int code) {
		this.mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
