package com.velremex.android.api;

/**
 * Codes are strings; Journey.role holds the same numbers as Long.
 */
public class JourneyRoleType {
	public static final String NONE = "-1";
	/** 普通成员**/
	public static final String MEMBER = "0";// 普通成员
	/** 会计(财务)**/
	public static final String ACCOUNTANT = "1";// 会计(财务)
	/** 组长(创建者)**/
	public static final String OWNER = "15";// 组长(创建者)
}
