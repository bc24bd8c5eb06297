/*
 * Defines the integer codes used to report how operations ended: login and registration, journeys,
 * finance, schedules, profile data, teams, groups, nearby searches, location posts, city queries
 * and the IM connection. Most codes come in SUCCEED/FAILED pairs numbered upward from 1 in
 * declaration order, with the failure code one above the success code. A few codes stand alone,
 * and two negative values cover common errors. Two constants with the same value cannot be told
 * apart once only the int is held, so each code's number matters more than its name.
 */
package com.velremex.android.api.v2;

/**
 * Interface fields are implicitly public, static and final, so a class that implements this
 * interface can use every code name without qualifying it.
 */
public interface IMessageDefine {
	/**
	 * These two generic outcome codes, 1 and 2, are separate from the feature-specific pairs that
	 * follow.
	 */
	public static final int MSG_OK = 1;
	public static final int MSG_FAILED = 2;
	public static final int MSG_OPEN_GUIDE = 3;// 打开引导页

	/**
	 * Sync codes form start/end pairs that bracket a task rather than report its result; the
	 * network variant follows the same layout at 6 and 7.
	 */
	public static final int MSG_SYNC_TASK_START = 4;
	public static final int MSG_SYNC_TASK_END = 5;

	public static final int MSG_SYNC_NETWORK_TASK_START = 6;
	public static final int MSG_SYNC_NETWORK_TASK_END = 7;

	/**
	 * From here on, most codes are SUCCEED/FAILED pairs in which the failure code is the success
	 * code plus one, for example 8 and 9 for the verify-code request.
	 */
	public static final int MSG_APPLY_VERIFY_CODE_SUCCEED = 8;
	public static final int MSG_APPLY_VERIFY_CODE_FAILED = 9;
	public static final int MSG_REGISTER_SUCCEED = 10;
	public static final int MSG_REGISTER_FAILED = 11;
	public static final int MSG_LOGIN_SUCCEED = 12;
	public static final int MSG_LOGIN_FAILED = 13;
	
	/**
	 * Authorized login gets its own pair, 14 and 15, kept separate from plain login at 12 and 13.
	 */
	public static final int MSG_AUTH_LOGIN_SUCCEED = 14;
	public static final int MSG_AUTH_LOGIN_FAILED = 15;

	/**
	 * 修改密码
	 */
	public static final int MSG_CHANGE_PASSWORD_SUCCEED = 16;
	public static final int MSG_CHANGE_PASSWORD_FAILED = 17;

	/**
	 * 历程
	 */
	public static final int MSG_JOURNEY_ALL_LOAD_FRIST_PAGE = 18;
	public static final int MSG_JOURNEY_ALL_LOAD_OK = 19;
	public static final int MSG_JOURNEY_ALL_LOAD_FAILED = 20;

	public static final int MSG_JOURNEY_USER_LOAD_OK = 21;
	public static final int MSG_JOURNEY_USER_LOAD_FAILED = 22;

	/**
	 * Finance codes cover loading team money data and saving or deleting expenses; they take the
	 * numbers 41 to 45, plus 139.
	 */
	public static final int MSG_JOURNEY_SEARCH_SUCCEED = 23;
	public static final int MSG_JOURNEY_SEARCH_FAILED = 24;

	public static final int MSG_JOURNEY_PRAISE_SUCCEED = 25;
	public static final int MSG_JOURNEY_PRAISE_FAILED = 26;

	public static final int MSG_JOURNEY_INFO_SUCCEED = 27;
	public static final int MSG_JOURNEY_INFO_FAILED = 28;

	public static final int MSG_APPLY_JOIN_JOURNEY_SUCCEED = 29;
	public static final int MSG_APPLY_JOIN_JOURNEY_FAILED = 30;

	public static final int MSG_APPLY_ATTENTION_JOURNEY_SUCCEED = 31;
	public static final int MSG_APPLY_ATTENTION_JOURNEY_FAILED = 32;

	public static final int MSG_JOURNEY_QUERY_SUCCEED = 33;
	public static final int MSG_JOURNEY_QUERY_FAILED = 34;

	public static final int MSG_JOURNEY_SAVE_SUCCEED = 35;
	public static final int MSG_JOURNEY_SAVE_FAILED = 36;

	public static final int MSG_JOURNEY_DELETE_SUCCEED = 37;
	public static final int MSG_JOURNEY_DELETE_FAILED = 38;

	public static final int MSG_JOURNEY_UPLOAD_BG_SUCCEED = 39;
	public static final int MSG_JOURNEY_UPLOAD_BG_FAILED = 40;

	/**
	 * 财务
	 */
	public static final int MSG_TEAM_MONEY_DATA_SUCCEED = 41;
	public static final int MSG_TEAM_MONEY_DATA_FAILED = 42;

	/**
	 * The success code here is 139, the largest positive code in the interface, while its failure
	 * partner stays at 43 in the running sequence. So this pair is not adjacent like the others,
	 * and a range check around 43 will not find its success code.
	 */
	public static final int MSG_TEAM_DELETE_EXPENSES_SUCCEED = 139;
	public static final int MSG_TEAM_DELETE_EXPENSES_FAILED = 43;

	public static final int MSG_TEAM_SAVE_EXPENSES_SUCCEED = 44;
	public static final int MSG_TEAM_SAVE_EXPENSES_FAILED = 45;

	/**
	 * 计划
	 */
	public static final int MSG_SCHEDULE_SAVE_SUCCEED = 46;
	public static final int MSG_SCHEDULE_SAVE_FAILED = 47;

	public static final int MSG_SCHEDULE_DELETE_SUCCEED = 48;
	public static final int MSG_SCHEDULE_DELETE_FAILED = 49;

	public static final int MSG_SCHEDULE_ACTIVITY_SAVE_SUCCEED = 50;
	public static final int MSG_SCHEDULE_ACTIVITY_SAVE_FAILED = 51;

	public static final int MSG_SCHEDULE_ACTIVITY_QUERY_SUCCEED = 52;
	public static final int MSG_SCHEDULE_ACTIVITY_QUERY_FAILED = 53;

	public static final int MSG_SCHEDULE_ACTIVITY_DELETE_SUCCEED = 54;
	public static final int MSG_SCHEDULE_ACTIVITY_DELETE_FAILED = 55;

	/**
	 * 个人资料
	 */
	public static final int MSG_USERINFO_QUERY_SUCCEED = 56;
	public static final int MSG_USERINFO_QUERY_FAILED = 57;

	public static final int MSG_USERINFO_UPLOAD_GRAVATAR_SUCCEED = 58;
	public static final int MSG_USERINFO_UPLOAD_GRAVATAR_FAILED = 59;

	public static final int MSG_USERINFO_SAVE_SUCCEED = 60;
	public static final int MSG_USERINFO_SAVE_FAILED = 61;

	public static final int MSG_USERINFO_UPLOAD_BACKGROUND_SUCCEED = 62;
	public static final int MSG_USERINFO_UPLOAD_BACKGROUND_FAILED = 63;

	public static final int MSG_USERINFO_UPLOAD_PHOTOS_SUCCEED = 64;
	public static final int MSG_USERINFO_UPLOAD_PHOTOS_FAILED = 65;

	public static final int MSG_USERINFO_DELETE_PHOTOS_SUCCEED = 66;
	public static final int MSG_USERINFO_DELETE_PHOTOS_FAILED = 67;

	/**
	 * 车队
	 */
	public static final int MSG_TEAM_TOTAL_QUERY_SUCCEED = 68;
	public static final int MSG_TEAM_TOTAL_QUERY_FAILED = 69;

	public static final int MSG_TEAM_MEMBER_DELETE_SUCCEED = 70;
	public static final int MSG_TEAM_MEMBER_DELETE_FAILED = 71;

	public static final int MSG_TEAM_MEMBER_UPDATE_ROLE_SUCCEED = 72;
	public static final int MSG_TEAM_MEMBER_UPDATE_ROLE_FAILED = 73;

	public static final int MSG_TEAM_MEMBER_QUERY_INFO_SUCCEED = 74;
	public static final int MSG_TEAM_MEMBER_QUERY_INFO_FAILED = 75;

	public static final int MSG_TEAM_MEMBER_PRAISE_SUCCEED = 76;
	public static final int MSG_TEAM_MEMBER_PRAISE_FAILED = 77;

	/**
	 * Codes 78 and 79 are single query codes with no FAILED partner, and the next line resumes the
	 * pairing at 80 and 81.
	 */
	public static final int MSG_TEAM_MEMBER_QUERY_OTHER_INFO = 78;

	public static final int MSG_TEAM_USER_QUERY_OTHER_INFO = 79;
	public static final int MSG_TEAM_USER_CHANGE_OTHER_INFO_SUCCEED = 80;
	public static final int MSG_TEAM_USER_CHANGE_OTHER_INFO_FAILED = 81;

	public static final int MSG_QUERY_USER_CAR_LIST_SUCCEED = 82;
	public static final int MSG_QUERY_USER_CAR_LIST_FAILED = 83;

	public static final int MSG_SAVE_USER_CAR_SUCCEED = 84;
	public static final int MSG_SAVE_USER_CAR_FAILED = 85;

	public static final int MSG_DELETE_USER_CAR_SUCCEED = 86;
	public static final int MSG_DELETE_USER_CAR_FAILED = 87;

	public static final int MSG_QUERY_USER_EQUIPMENT_SUCCEED = 88;
	public static final int MSG_QUERY_USER_EQUIPMENT_FAILED = 89;

	public static final int MSG_SAVE_USER_EQUIPMENT_SUCCEED = 90;
	public static final int MSG_SAVE_USER_EQUIPMENT_FAILED = 91;

	public static final int MSG_DELETE_USER_EQUIPMENT_SUCCEED = 92;
	public static final int MSG_DELETE_USER_EQUIPMENT_FAILED = 93;

	public static final int MSG_QUERY_USER_PARTIES_SUCCEED = 94;
	public static final int MSG_QUERY_USER_PARTIES_FAILED = 95;

	public static final int MSG_SAVE_USER_PARTIES_SUCCEED = 96;
	public static final int MSG_SAVE_USER_PARTIES_FAILED = 97;

	public static final int MSG_DELETE_USER_PARTIES_SUCCEED = 98;
	public static final int MSG_DELETE_USER_PARTIES_FAILED = 99;

	public static final int MSG_USER_JOURNEY_SYNC_SUCCEED = 100;
	public static final int MSG_USER_JOURNEY_SYNC_FAILED = 101;

	/**
	 * Group codes run from 102 to 113 and cover reload, activity item query/delete/update, publish
	 * and detail queries.
	 */
	public static final int MSG_GROUP_RELOAD_SUCCEED = 102;
	public static final int MSG_GROUP_RELOAD_FAILED = 103;

	public static final int MSG_GROUP_ACTIVITY_ITEM_QUERY_SUCCEED = 104;
	public static final int MSG_GROUP_ACTIVITY_ITEM_QUERY_FAILED = 105;

	public static final int MSG_GROUP_ACTIVITY_ITEM_DELETE_SUCCEED = 106;
	public static final int MSG_GROUP_ACTIVITY_ITEM_DELETE_FAILED = 107;

	public static final int MSG_GROUP_ACTIVITY_ITEM_UPDATE_SUCCEED = 108;
	public static final int MSG_GROUP_ACTIVITY_ITEM_UPDATE_FAILED = 109;

	public static final int MSG_GROUP_ADD_PULISH_SUCCEED = 110;
	public static final int MSG_GROUP_ADD_PULISH_FAILED = 111;

	public static final int MSG_GROUP_QUERY_DETAIL_SUCCEED = 112;
	public static final int MSG_GROUP_QUERY_DETAIL_FAILED = 113;

	public static final int MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED = 114;
	public static final int MSG_VELREMEX_USER_QUERY_DETAIL_FAILED = 115;

	public static final int MSG_JOURNEY_GROUP_LIST_SUCCEED = 116;
	public static final int MSG_JOURNEY_GROUP_LIST_FAILED = 117;

	public static final int MSG_QUERY_MESSAGE_LIST_SUCCEED = 118;
	public static final int MSG_QUERY_MESSAGE_LIST_FAILED = 119;

	public static final int MSG_DETAIL_QUERY_SUCCEED = 120;
	public static final int MSG_DETAIL_QUERY_FAILED = 121;

	public static final int MSG_QUERY_XMPP_MESSAGE_SUCCEED = 120;
	public static final int MSG_QUERY_XMPP_MESSAGE_FAILED = 121;

	/**
	 * The nearby-search codes for persons, journeys and groups take consecutive pairs from 122 to
	 * 127.
	 */
	public static final int MSG_QUERY_NEARBY_PERSON_SUCCEED = 122;
	public static final int MSG_QUERY_NEARBY_PERSON_FAILED = 123;

	public static final int MSG_QUERY_NEARBY_JOURNEY_SUCCEED = 124;
	public static final int MSG_QUERY_NEARBY_JOURNEY_FAILED = 125;

	public static final int MSG_QUERY_NEARBY_GROUP_SUCCEED = 126;
	public static final int MSG_QUERY_NEARBY_GROUP_FAILED = 127;

	/**
	 * Location posting (128/129) and city queries (130/131) follow the usual pair layout.
	 */
	public static final int MSG_POST_LOCATION_SUCCEED = 128;
	public static final int MSG_POST_LOCATION_FAILED = 129;

	public static final int MSG_QUERY_CITY_SUCCEED = 130;
	public static final int MSG_QUERY_CITY_FAILED = 131;

	/**
	 * im服务器
	 */
	public static final int MSG_IM_LOGIN_SUCCEED = 132;
	public static final int MSG_IM_RECONNECTING = 133;
	public static final int MSG_IM_RECONNECTION_SUCCESS = 134;
	
	/**
	 * Third-party login results take 135 to 138 as two SUCCEED/FAILED pairs, directly after the IM
	 * codes.
	 */
	public static final int MSG_QQ_LOGIN_SUCCEED = 135;
	public static final int MSG_QQ_LOGIN_FAILED = 136;
	
	public static final int MSG_XINLANG_LOGIN_SUCCEED = 137;
	public static final int MSG_XINLANG_LOGIN_FAILED = 138;

	/**
	 * 错误消息
	 */
	public static final int MSG_ERROR_COMMON_AUTO_LOGIN = -16777215;
	/**
	 * This is one above the auto-login error code, which keeps the two error codes adjacent.
	 */
	public static final int MSG_ERROR_COMMON_PARAMETER = -16777214;

}
