/*
 * Checked exception that only passes a message and cause to Exception through the four usual
 * constructor forms. The fixed serialVersionUID keeps its serialized form stable.
 */
package com.velremex.android.exception;

/**
 * 当InstantUser对象在使用之前还没有初始化会引起此异常
 */
public class InstantUserNotInitializedException extends Exception {

	private static final long serialVersionUID = 5033231975986647471L;

	public InstantUserNotInitializedException() {
		super();
	}

	public InstantUserNotInitializedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InstantUserNotInitializedException(String detailMessage) {
		super(detailMessage);
	}

	public InstantUserNotInitializedException(Throwable throwable) {
		super(throwable);
	}

}
