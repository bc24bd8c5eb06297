package com.velremex.android.api.xmpp.exception.client;

public class VelremexIMException extends Exception {

	/**
	 * The code selects the callback in VelremexIMExceptionHandler, and a code with no case there
	 * falls back to defaultHandle. The args are stored in info.
	 */
	public VelremexIMException(int code, Object... args) {
		this.code = code;
		this.info = args;
	}

	public VelremexIMException(String message, int code, Object... args) {
		super(message);
		this.code = code;
		this.info = args;
	}

	public VelremexIMException(String message, Throwable cause, int code, Object... args) {
		super(message, cause);
		this.code = code;
		this.info = args;
	}

	public VelremexIMException(Throwable cause, int code, Object... args) {
		super(cause);
		this.code = code;
		this.info = args;
	}

	public int code;
	public Object[] info = null;
	private static final long serialVersionUID = -1586503824216181879L;
}
