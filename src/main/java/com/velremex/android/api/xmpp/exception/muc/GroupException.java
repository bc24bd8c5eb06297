package com.velremex.android.api.xmpp.exception.muc;

import com.velremex.android.api.xmpp.exception.client.VelremexIMException;

/**
 * Group-related failure carrying an int code from GroupExceptionCode plus optional detail data;
 * every constructor passes both unchanged to VelremexIMException.
 */
public class GroupException extends VelremexIMException{
	private static final long serialVersionUID = 8844389918821057421L;

	public GroupException(int exceptionCode, Object... exceptionData) {
		super(exceptionCode, exceptionData);
	}

	public GroupException(String message, Throwable cause, int exceptionCode,
			Object... exceptionData) {
		super(message, cause, exceptionCode, exceptionData);
	}

	public GroupException(String message, int exceptionCode,
			Object... exceptionData) {
		super(message, exceptionCode, exceptionData);
	}

	public GroupException(Throwable cause, int exceptionCode,
			Object... exceptionData) {
		super(cause, exceptionCode, exceptionData);
	}
}
