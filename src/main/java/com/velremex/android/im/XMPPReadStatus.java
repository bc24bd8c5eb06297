/*
 * Maps message read-state codes: 1 for unread, 2 for read, -1 for unknown.
 */
package com.velremex.android.im;

public enum XMPPReadStatus {

	UNREAD(1), READED(2), UNKOWN(-1);

	private int status;

	private XMPPReadStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any code other than 1 or 2, such as 0, gives UNKOWN.
	 */
	public static XMPPReadStatus parserType(int type) {
		return (type == UNREAD.getStatus()) ? UNREAD : (type == READED
				.getStatus() ? READED : UNKOWN);
	}

}
