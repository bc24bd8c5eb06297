package com.velremex.android.api.v2;

/**
 * Outcome of one web call. The code is the server's (0 ok, 3 no data) or a client error code; the
 * content is the answer's data on success and a readable error text on failure.
 */
public class ResultObject implements Cloneable {

	private int code;
	private String content = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Back to the fresh state, so the object can carry the next call's outcome.
	 */
	public void clear() {
		code = 0;
		content = "";
	}

	@Override
	public ResultObject clone() {
		try {
			return (ResultObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
