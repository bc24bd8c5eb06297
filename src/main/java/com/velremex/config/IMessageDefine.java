/*
 * Defines the int codes that components send to a BaseHandler to report the outcome of each
 * background task. Every code is 0x00FF0000 plus a small offset, and each value from 0x00FF0000
 * through 0x00FF0094 is used by exactly one constant, so a new code should take 0x00FF0095 or
 * above to stay unique. Most operations have a SUCCEED and FAILED pair whose values differ by one,
 * and the handler branches on the code to know how to read the message payload. Constants are
 * grouped by feature, not sorted by value.
 */
package com.velremex.config;

public interface IMessageDefine {
	/**
	 * Unpaired code at the base value, offset 0.
	 */
	public static final int MSG_OK = 0x00FF0000;
	public static final int MSG_SYSTEM_API_SUCCEED = 0x00FF0008;
	public static final int MSG_SYSTEM_API_FAILED = 0x00FF0009;
	/**
	 * In this pair and the region import pair, the success value is odd (3 and 1) and the failure
	 * value is the next number up. In most pairs below, success is even instead.
	 */
	public static final int MSG_LOGIN_SUCCEED = 0x00FF0003;
	public static final int MSG_LOGIN_FAILED = 0x00FF0004;
	public static final int MSG_IMPORT_REGION_SUCCEED = 0x00FF0001;
	public static final int MSG_IMPORT_REGION_FAILED = 0x00FF0002;
	public static final int MSG_QQ_LOGIN_SUCCEED = 0x00FF000E;
	public static final int MSG_QQ_LOGIN_FAILED = 0x00FF000F;
	public static final int MSG_XINLANG_LOGIN_SUCCEED = 0x00FF000C;
	public static final int MSG_XINLANG_LOGIN_FAILED = 0x00FF000D;
	/**
	 * Has no failure partner; offset 5 sits between the login pair and the visitor pair.
	 */
	public static final int MSG_LOGIN_REPEAT = 0x00FF0005;
	/**
	 * Sent by SystemComponent.generateVisitor: success carries the Visitor bean, failure the
	 * ResultObject.
	 */
	public static final int MSG_VISITOR_LOGIN_SUCCEED = 0x00FF0006;
	public static final int MSG_VISITOR_LOGIN_FAILED = 0x00FF0007;
	
	/**
	 * Sent by SystemComponent.loadHomeInfo: success carries a HomeInfo, failure the ResultObject.
	 */
	public static final int MSG_HOME_API_SUCCEED = 0x00FF000A;
	public static final int MSG_HOME_API_FAILED = 0x00FF000B;
	
	/**
	 * Offsets 0x1A and 0x1B, declared here although their values come after the password pair
	 * below.
	 */
	public static final int MSG_SEARCH_JOURNEY_SUCCEED = 0x00FF001A;
	public static final int MSG_SEARCH_JOURNEY_FAILED = 0x00FF001B;
	
	/**
	 * Sent by checkAccountAndApplyVerifyCode and getVerifyCodeResgister. Success needs both a true
	 * API result and content "0", and both codes carry the ResultObject.
	 */
	public static final int MSG_APPLY_VERIFY_CODE_SUCCEED = 0x00FF0010;
	public static final int MSG_APPLY_VERIFY_CODE_FAILED = 0x00FF0011;
	/**
	 * Offsets 0x14 and 0x15. The failure code is also sent by SystemComponent.bindAccount when its
	 * code check fails.
	 */
	public static final int MSG_APPLY_VERIFY_CODE_ISRIGHT_SUCCEED = 0x00FF0014;
	public static final int MSG_APPLY_VERIFY_CODE_ISRIGHT_FAILED = 0x00FF0015;
	public static final int MSG_SEND_EMAIL_SUCCEED = 0x00FF0012;
	public static final int MSG_SEND_EMAIL_FAILED = 0x00FF0013;
	
	public static final int MSG_REGISTER_SUCCEED = 0x00FF0018;
	public static final int MSG_REGISTER_FAILED = 0x00FF0019;
	
	/**
	 * Shared by modifyPassword and findPassword in SystemComponent, so the code alone does not say
	 * which operation finished.
	 */
	public static final int MSG_CHANGE_PASSWORD_SUCCEED = 0x00FF0016;
	public static final int MSG_CHANGE_PASSWORD_FAILED = 0x00FF0017;
	
	//-------------【极品行程】----------------------
	public static final int MSG_BOUTIQUE_JOURNEY_SUCCEED = 0x00FF001C;
	public static final int MSG_BOUTIQUE_JOURNEY_FAILED = 0x00FF001D;
	public static final int MSG_CLASSIFY_JOURNEY_SUCCEED = 0x00FF001E;
	public static final int MSG_CLASSIFY_JOURNEY_FAILED = 0x00FF001F;
	public static final int MSG_JOURNEY_QUERY_COMMENT_SUCCEED = 0x00FF0020;
	public static final int MSG_JOURNEY_QUERY_COMMENT_FAILED = 0x00FF0021;
	public static final int MSG_JOURNEY_SAVE_SUCCEED = 0x00FF0022;
	public static final int MSG_JOURNEY_SAVE_FAILED = 0x00FF0023;
	public static final int MSG_JOURNEY_SCHEDULE_QUERY_SUCCEED = 0x00FF0024;
	public static final int MSG_JOURNEY_SCHEDULE_QUERY_FAILED = 0x00FF0025;
	public static final int MSG_JOURNEY_SCHEDULE_SAVE_SUCCEED = 0x00FF0026;
	public static final int MSG_JOURNEY_SCHEDULE_SAVE_FAILED = 0x00FF0027;
	public static final int MSG_JOURNEY_PUBLISH_SUCCEED = 0x00FF0028;
	public static final int MSG_JOURNEY_PUBLISH_FAILED = 0x00FF0029;
	public static final int MSG_PROPERTY_SAVE_SUCCEED = 0x00FF002A;
	public static final int MSG_PROPERTY_SAVE_FAILED = 0x00FF002B;
	public static final int MSG_JOURNEY_SCHEDULE_ITEM_SAVE_SUCCEED = 0x00FF002C;
	public static final int MSG_JOURNEY_SCHEDULE_ITEM_SAVE_FAILED = 0x00FF002D;
	public static final int MSG_DELETE_OBJECT_SUCCEED = 0x00FF002E;
	public static final int MSG_DELETE_OBJECT_FAILED = 0x00FF002F;
	public static final int MSG_UPDATE_IMAGE_SUCCEED = 0x00FF0030;
	public static final int MSG_UPDATE_IMAGE_FAILED = 0x00FF0031;
	public static final int MSG_JOURNEY_DETAIL_QUERY_SUCCEED = 0x00FF0032;
	public static final int MSG_JOURNEY_DETAIL_QUERY_FAILED = 0x00FF0033;
	
	public static final int MSG_CONVOKE_QUERY_SUCCEED = 0x00FF0034;
	public static final int MSG_CONVOKE_QUERY_FAILED = 0x00FF0035;
	public static final int MSG_CONVOKE_SAVE_SUCCEED = 0x00FF0036;
	public static final int MSG_CONVOKE_SAVE_FAILED = 0x00FF0037;
	public static final int MSG_REPLAY_SAVE_SUCCEED = 0x00FF0038;
	public static final int MSG_REPLAY_SAVE_FAILED = 0x00FF0039;
	//-------------【游记】-----------------------
	public static final int MSG_TRAVEL_NEW_SAVE_SUCCEED = 0x00FF003C;
	public static final int MSG_TRAVEL_NEW_SAVE_FAILED = 0x00FF003D;
	/**
	 * Query values 0x3A and 0x3B are lower than those of the save pair declared above them.
	 */
	public static final int MSG_TRAVEL_NEW_QUERY_SUCCEED = 0x00FF003A;
	public static final int MSG_TRAVEL_NEW_QUERY_FAILED = 0x00FF003B;
	public static final int MSG_TRAVEL_NEW_PRIASE_SUCCEED = 0x00FF003E;
	public static final int MSG_TRAVEL_NEW_PRIASE_FAILED = 0x00FF003F;
	public static final int MSG_FORUM_PRIASE_SUCCEED = 0x00FF0040;
	public static final int MSG_FORUM_PRIASE_FAILED = 0x00FF0041;
	//-------------【好友】-----------------------
	public static final int MSG_QUERY_FRIENDLY_SUCCEED = 0x00FF0042;
	public static final int MSG_QUERY_FRIENDLY_FAILED = 0x00FF0043;
	/**
	 * Sent by UserComponent.queryUserDetail. Success carries a VelremexUser and may arrive twice
	 * for one query, once from the cache and once from the server.
	 */
	public static final int MSG_QUERY_USER_DETAIL_SUCCEED = 0x00FF0044;
	public static final int MSG_QUERY_USER_DETAIL_FAILED = 0x00FF0045;
	public static final int MSG_ADD_FRIENDLY_SUCCEED = 0x00FF0048;
	public static final int MSG_ADD_FRIENDLY_FAILED = 0x00FF0049;
	public static final int MSG_DELETE_FRIENDLY_SUCCEED = 0x00FF004A;
	public static final int MSG_DELETE_FRIENDLY_FAILED = 0x00FF004B;
	public static final int MSG_MODIFY_FRIENDLY_SUCCEED = 0x00FF004C;
	public static final int MSG_MODIFY_FRIENDLY_FAILED = 0x00FF004D;
	/**
	 * Offsets 0x46 and 0x47 fall between the detail pair (0x44) and the add pair (0x48), although
	 * they are declared after both.
	 */
	public static final int MSG_SEARCH_FRIENDLY_SUCCEED = 0x00FF0046;
	public static final int MSG_SEARCH_FRIENDLY_FAILED = 0x00FF0047;
	//-------------【群组】-----------------------
	public static final int MSG_QUERY_GROUP_SUCCEED = 0x00FF004E;
	public static final int MSG_QUERY_GROUP_FAILED = 0x00FF004F;
	public static final int MSG_QUERY_GROUP_DETAIL_SUCCEED = 0x00FF0050;
	public static final int MSG_QUERY_GROUP_DETAIL_FAILED = 0x00FF0051;
	public static final int MSG_QUERY_GROUP_MEMBERS_SUCCEED = 0x00FF0054;
	public static final int MSG_QUERY_GROUP_MEMBERS_FAILED = 0x00FF0055;
	public static final int MSG_MODIFY_GROUP_MEMBERS_SUCCEED = 0x00FF0056;
	public static final int MSG_MODIFY_GROUP_MEMBERS_FAILED = 0x00FF0057;
	public static final int MSG_DELETE_GROUP_MEMBERS_SUCCEED = 0x00FF0058;
	public static final int MSG_DELETE_GROUP_MEMBERS_FAILED = 0x00FF0059;
	/**
	 * Offsets 0x52 and 0x53, declared after the delete-members pair even though their values are
	 * lower.
	 */
	public static final int MSG_SEARCH_GROUP_SUCCEED = 0x00FF0052;
	public static final int MSG_SEARCH_GROUP_FAILED = 0x00FF0053;
	public static final int MSG_APPLY_JOIN_GROUP_SUCCEED = 0x00FF005A;
	public static final int MSG_APPLY_JOIN_GROUP_FAILED = 0x00FF005B;
	public static final int MSG_INVITE_JOIN_GROUP_SUCCEED = 0x00FF005C;
	public static final int MSG_INVITE_JOIN_GROUP_FAILED = 0x00FF005D;
	public static final int MSG_CREATE_GROUP_SUCCEED = 0x00FF005E;
	public static final int MSG_CREATE_GROUP_FAILED = 0x00FF005F;
	public static final int MSG_DISSOLVE_GROUP_SUCCEED = 0x00FF0060;
	public static final int MSG_DISSOLVE_GROUP_FAILED = 0x00FF0061;
	public static final int MSG_UPLOAD_GROUP_ICON_SUCCEED = 0x00FF0062;
	public static final int MSG_UPLOAD_GROUP_ICON_FAILED = 0x00FF0063;
	public static final int MSG_QUIT_GROUP_SUCCEED = 0x00FF0064;
	public static final int MSG_QUIT_GROUP_FAILED = 0x00FF0065;
	public static final int MSG_PERMISSION_GROUP_SUCCEED = 0x00FF0066;
	public static final int MSG_PERMISSION_GROUP_FAILED = 0x00FF0067;
	public static final int MSG_DELETE_SCHEDULE_ACTIVITY_SUCCEED = 0x00FF0068;
	public static final int MSG_DELETE_SCHEDULE_ACTIVITY_FAILED = 0x00FF0069;
	//-------------【推荐】-----------------------
	public static final int MSG_RECOMMAND_FRIENDLY_SUCCEED = 0x00FF006A;
	public static final int MSG_RECOMMAND_FRIENDLY_FAILED = 0x00FF006B;
	public static final int MSG_RECOMMAND_GROUP_SUCCEED = 0x00FF006C;
	public static final int MSG_RECOMMAND_GROUP_FAILED = 0x00FF006D;
	/**
	 * Sent by UserComponent.updateUserAvatar; success carries the new image id as a String, not
	 * the URL.
	 */
	public static final int MSG_UPLOAD_USER_AVATAR_SUCCEED = 0x00FF006E;
	public static final int MSG_UPLOAD_USER_AVATAR_FAILED = 0x00FF006F;
	
	//-------------【私信】-----------------------
	public static final int MSG_DO_FRIENDLY_STATUS_SUCCEED = 0x00FF0070;
	public static final int MSG_DO_FRIENDLY_STATUS_FAILED = 0x00FF0071;
	public static final int MSG_DO_JOIN_GROUP_SUCCEED = 0x00FF0072;
	public static final int MSG_DO_JOIN_GROUP_FAILED = 0x00FF0073;
	public static final int MSG_DO_INVITE_GROUP_SUCCEED = 0x00FF0074;
	public static final int MSG_DO_INVITE_GROUP_FAILED = 0x00FF0075;
	//-------------verify account succeed-----------------------
	public static final int MSG_VERIFY_ACCOUNT_SUCCEED = 0x00FF0076;
	/**
	 * Also sent when the account check inside checkAccountAndApplyVerifyCode fails, in which case
	 * no code is requested.
	 */
	public static final int MSG_VERIFY_ACCOUNT_FAILED = 0x00FF0077;
	//-------------bind third account ------------------------
	public static final int MSG_BIND_ACCOUNT_SUCCEED = 0x00FF0078;
	/**
	 * Sent when SystemApi.bindAccount returns false after the verification code has already
	 * passed.
	 */
	public static final int MSG_BIND_ACCOUNT_FAILED = 0x00FF0079;
	
	//-------------ModifyCustomContact ----------------------------
	public static final int MSG_QUERY_CUSTOM_CONTACT_SUCCEED = 0x00FF0080;
	public static final int MSG_QUERY_CUSTOM_CONTACT_FAILED = 0x00FF0081;
	public static final int MSG_ADD_CUSTOM_CONTACT_SUCCEED = 0x00FF0082;
	public static final int MSG_ADD_CUSTOM_CONTACT_FAILED = 0x00FF0083;
	public static final int MSG_DELETE_CUSTOM_CONTACT_SUCCEED = 0x00FF0084;
	public static final int MSG_DELETE_CUSTOM_CONTACT_FAILED = 0x00FF0085;
	public static final int MSG_MODIFY_CUSTOM_CONTACT_SUCCEED = 0x00FF0086;
	public static final int MSG_MODIFY_CUSTOM_CONTACT_FAILED = 0x00FF0087;
	
	//-------------GET BIND ACCOUNT ----------------------------
	public static final int MSG_GET_BIND_ACCOUNT_SUCCEED = 0x00FF007A;
	/**
	 * Success (0x7A) carries a BindAccountData, failure the ResultObject; these values come before
	 * the custom contact block declared above.
	 */
	public static final int MSG_GET_BIND_ACCOUNT_FAILED = 0x00FF007B;
	//-------------QueryPromotion------------
	public static final int MSG_QUERY_PROMOTION_SUCCEED = 0x00FF007C;
	/**
	 * Sent by queryPromotion. Success (0x7C) carries a List of AdvertiseBean, even an empty one,
	 * and failure carries the ResultObject.
	 */
	public static final int MSG_QUERY_PROMOTION_FAILED = 0x00FF007D;
	/**
	 * Sent by checkVersion; success carries a VersionInfo, failure the ResultObject.
	 */
	public static final int MSG_QUERY_VERSION_SUCCEED = 0x00FF007E;
	public static final int MSG_QUERY_VERSION_FAILED = 0x00FF007F;
	
	/**
	 * Offsets 0x88 to 0x8F continue from the custom contact block (0x80 to 0x87), while 0x7A to
	 * 0x7F are declared between the two blocks.
	 */
	public static final int MSG_QUERY_CUSTOM_INSTRUCTION_SUCCEED = 0x00FF0088;
	public static final int MSG_QUERY_CUSTOM_INSTRUCTION_FAILED = 0x00FF0089;
	public static final int MSG_ADD_CUSTOM_INSTRUCTION_SUCCEED = 0x00FF008A;
	public static final int MSG_ADD_CUSTOM_INSTRUCTION_FAILED = 0x00FF008B;
	public static final int MSG_DELETE_CUSTOM_INSTRUCTION_SUCCEED = 0x00FF008C;
	public static final int MSG_DELETE_CUSTOM_INSTRUCTION_FAILED = 0x00FF008D;
	public static final int MSG_MODIFY_CUSTOM_INSTRUCTION_SUCCEED = 0x00FF008E;
	public static final int MSG_MODIFY_CUSTOM_INSTRUCTION_FAILED = 0x00FF008F;
	
	public static final int MSG_SHARE_COUNT_SUCCEED = 0x00FF0090;
	public static final int MSG_SHARE_COUNT_FAILED = 0x00FF0091;
	/**
	 * Unpaired, and the highest value in use; the feedback pair below takes 0x92 and 0x93, which
	 * are lower.
	 */
	public static final int MSG_JOURNEY_ROLE = 0x00FF0094;
	
	//-------------PUT IDEA ----------------------------
	public static final int MSG_PUT_IDEA_SUCCEED = 0x00FF0092;
	/**
	 * Sent by SystemComponent.ideaPut; both codes carry the ResultObject.
	 */
	public static final int MSG_PUT_IDEA_FAILED = 0x00FF0093;
}
