/*
 * Maps member roles to numeric codes, using UNKOWN at -5 as the result for any value that is not
 * recognized.
 */
package com.velremex.android.api.v2;

import com.velremex.android.GlobalConstants;

public enum RoleType {
	UNKOWN(-5), MEMBER(1), FINANCE(2), CAPTAIN(15);

	private long code;

	RoleType(long role) {
		this.code = role;
	}

	public long getCode() {
		return code;
	}

	// 0 成员 1 财务 15 领队
	public static RoleType createRole(long role) {
		if (role == GlobalConstants.MEMBER_ROLE_MEMBER) {
			return MEMBER;
		} else if (role == GlobalConstants.MEMBER_ROLE_FINANCE) {
			return FINANCE;
		} else if (role == GlobalConstants.MEMBER_ROLE_CAPTAIN) {
			return CAPTAIN;
		} else {
			return UNKOWN;
		}
	}

	/**
	 * Compares the input with the enum's own literal codes, so parser(CAPTAIN.getCode()) turns 15
	 * back into CAPTAIN. An input of -5 or 0 matches no branch and yields UNKOWN.
	 */
	public static RoleType parser(long role) {
		if (role == 1) {
			return MEMBER;
		} else if (role == 2) {
			return FINANCE;
		} else if (role == 15) {
			return CAPTAIN;
		} else {
			return UNKOWN;
		}
	}
}
