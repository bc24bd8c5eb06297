/*
 * Enumerates the journey filters ALL, CREATE and JOIN, with the integer codes 0, 1 and 2.
 */
package com.velremex.android.api.v2;

public enum JourneyType {
	ALL(0), CREATE(1),JOIN(2);

	private int code;

	JourneyType(int type) {
		this.code = type;
	}

	public int getType() {
		return code;
	}
}
