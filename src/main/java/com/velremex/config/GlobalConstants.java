package com.velremex.config;

/**
 * Error codes run from -96 down to -100; a new code needs a value not already taken.
 */
public class GlobalConstants {
	public static final int ERROR_API_PARSER_JSON = -96; // 解析JSON发生错误
	public static final int ERROR_API_RESULT = -97;// 返回结果错误
	public static final int ERROR_INPUT_PARAMETER = -98;// 输入参数错误
	public static final int ERROR_HTTP_PARAM = -99;// 参数验证错误
	public static final int ERROR_HTTP_EXECUTE = -100;// HTTP执行错误

	public static final String STATUS_API_SUCESS = "S";//服务器相应结果 -S
	
	// global cross activity transport parameter
	public static String INTENT_GROUP_ID = "intent_group_id";
}
