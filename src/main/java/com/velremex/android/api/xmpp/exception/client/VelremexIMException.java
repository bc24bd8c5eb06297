package com.velremex.android.api.xmpp.exception.client;

public class VelremexIMException extends Exception {

	/**
	 * The code selects the callback in VelremexIMExceptionHandler, and a code with no case there
	 * falls back to defaultHandle. The args are stored in info.
	 */
	public VelremexIMException(int i, Object... args) {
		this.code = i;
		this.info = args;
	}

	public VelremexIMException(String message, int i, Object... args) {
		super(message);
		this.code = i;
		this.info = args;
	}

	public VelremexIMException(String message, Throwable cause, int i, Object... args) {
		super(message, cause);
		this.code = i;
		this.info = args;
	}

	public VelremexIMException(Throwable cause, int i, Object... args) {
		super(cause);
		this.code = i;
		this.info = args;
	}

	public int code;
	public Object[] info = null;
	private static final long serialVersionUID = -1586503824216181879L;
}
