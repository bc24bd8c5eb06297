package com.velremex.android.lib.db.core;

/**
 * Base of the database library's unchecked errors.
 */
public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = 2281356046389416427L;

	public DatabaseException(String msg) {
		super(msg);
	}

	public DatabaseException(String msg, Throwable e) {
		super(msg, e);
	}
}
