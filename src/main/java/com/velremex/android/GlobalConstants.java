/*
 * Shared constants and a few mutable globals: codes for person types, data and privacy states,
 * login types, journey and presence states, message and chat kinds, and member roles, plus
 * preference keys, intent keys and storage path segments. Most codes are strings compared as text,
 * while presence, chat direction and role codes are ints. The setting flags such as isSound are
 * non-final statics that any code can reassign, and ApplicationContext overwrites five of them
 * from stored preferences at startup.
 */
package com.velremex.android;

public class GlobalConstants {

	/**
	 * Person types are long values from 0 to 2, so comparisons with int fields widen the int
	 * first.
	 */
	public static final long PERSON_TYPE_ADULT = 0;
	public static final long PERSON_TYPE_CHILD = 1;
	public static final long PERSON_TYPE_OLD_PEOPLE = 2;

	/**
	 * 数据可用状态，删除：0，无数据：1，有数据：2
	 */
	public static final short DATA_DELETE = 0;
	public static final short DATA_NONE = 1;
	public static final short DATA_AVAILABLE = 2;

	/**
	 * 公开/保密：保密（0），公开（1）
	 */
	public static final short PRIVACY_PRIVATE = 0;
	public static final short PRIVACY_PUBLIC = 1;
	
	/**
	 * 事项成员登录方式：未登录0，Android1,Android apd:2 iphone:3 ipad:4
	 */
	public static final String LOGIN_TYPE_NONE = "0";
	public static final String LOGIN_TYPE_ANDROID = "1";
	public static final String LOGIN_TYPE_ANDROID_APD = "2";
	public static final String LOGIN_TYPE_IPHONE = "3";
	public static final String LOGIN_TYPE_IPAD = "4";
	/**
	 * PC login uses "5", one past the values listed in the comment above.
	 */
	public static final String LOGIN_TYPE_PC = "5";

	/**
	 * 事项状态：未开始＝0 ，进行中 = 1 ，结束 = 2
	 */
	public final static String JOURNEY_STATE_NONE = "0";
	public final static String JOURNEY_STATE_EXECUTING = "1";
	public final static String JOURNEY_STATE_FINISH = "2";

	/**
	 * 离线状态：在线1 离线0 隐身2
	 */
	public final static int LOGIN_STATE_OFFLINE = 0;
	/**
	 * Unlike the string journey and login codes, presence states are ints, so they are compared by
	 * value rather than with String.equals.
	 */
	public final static int LOGIN_STATE_STATE_ONLINE = 1;
	public final static int LOGIN_STATE_STATE_CLOAKING = 2;

	/**
	 * 用户的性别
	 */
	public static final String SEX_MAN = "0";
	public static final String SEX_WOMAN = "1";

	/**
	 * 用户Session
	 */
	public static final String APP_SESSION = "app_session";

	/**
	 * 程序第一次启动
	 */
	public static boolean APP_FIRST = false;

	/**
	 * 程序设置问题,通知声音
	 */
	public static boolean isSound = true;
	/**
	 * 程序设置问题,震动
	 */
	public static boolean isShake = true;
	/**
	 * 程序设置问题,互动信息画面 ,读取定位信息
	 */
	public static boolean isLocation = true;
	/**
	 * 程序设置问题,互动信息画面 ,下载图片
	 */
	public static boolean isGetimg = true;
	/**
	 * 程序设置问题,互动信息画面 ,获取地址
	 */
	public static boolean isAddress = true;
	/**
	 * 程序设置问题,2G网络下载
	 */
	public static boolean is2GDownload = false;
	/**
	 * 接收群消息设置
	 */
	public static boolean isReciveGroupMessage = true;

	/**
	 * Preference keys read by ApplicationContext.getProperty, which treats a missing key as true.
	 * They are not final, so reassigning one changes which stored value later reads pick up.
	 */
	public static String SETTING_SOUND = "setting_sound";
	public static String SETTING_SHAKE = "setting_shake";
	public static String SETTING_LOCATION = "setting_location";
	public static String SETTING_GETIMG = "setting_getimg";
	public static String SETTING_ADDRESS = "setting_address";
	public static String SETTING_2G_DOWNLOAD = "setting_2g_download";

	/**
	 * 通知ID
	 */
	public static int VELREMEX_NOTIFY_ID = 1213;

	public static final Long EXPENSES_TYPE_PROCEED = 0L;

	public static String PATH_MAIN = "/velremex";
	public static String PATH_RECORD = "/record";
	public static String PATH_CHATIMG = "/chat";

	public static final String INSTANT_USER = "instant_user";

	public static final String CURRENT_SCHEDULE = "current_schedule_object";

	public static int SYSTEM_ID = 1001;

	/**
	 * System message types are four-digit strings compared as text, so the leading zeros matter:
	 * "0010" does not equal "10".
	 */
	public static String TYPE_SYSTEM_PERSON = "0010";
	public static String TYPE_SYSTEM_NOT_HANDLE = "0019";
	public static String TYPE_SYSTEM_GROUP_APLLYING = "0020"; // 申请入组 碎念沟通
	public static String TYPE_SYSTEM_GROUP_APLLYE_AGREED = "0021"; // 碎念被同意
	public static String TYPE_SYSTEM_GROUP_APLLYE_REFUSED = "0022"; // 碎念被拒绝
	public static String TYPE_SYSTEM_GROUP_INVITING = "0023"; // 邀请进组
	public static String TYPE_SYSTEM_GROUP_INVITING_AGREE = "0024"; // 被邀请加入碎念
	public static String TYPE_SYSTEM_GROUP_INVITING_AGREED = "0025"; // 邀请别人加入碎念
	public static String TYPE_SYSTEM_JOURNEY_APLLYING = "0026"; // 申请入组 碎念沟通
	public static String TYPE_SYSTEM_JOURNEY_APLLYE_AGREED = "0027"; // 碎念被同意
	public static String TYPE_SYSTEM_JOURNEY_APLLYE_REFUSED = "0028"; // 碎念被拒绝
	public static String TYPE_SYSTEM_JOURNEY_INVITING = "0029"; // 邀请进组
	public static String TYPE_SYSTEM_JOURNEY_INVITING_AGREE = "0030"; // 被邀请加入碎念
	public static String TYPE_SYSTEM_JOURNEY_INVITING_AGREED = "0031"; // 邀请别人加入碎念
	public static String TYPE_TRAVEL_NOTICE = "1000";

	/**
	 * Chat codes follow a visible pattern. 20xx is person chat and 21xx is group chat. The third
	 * digit is 0 for sent by me and 1 for received. The last digit is 0 for word, 1 for image, 2
	 * for position, 3 for vcard, 4 for image pre and 5 for image break. For example, 2113 is a
	 * vcard received in a group. Suffixes 4 and 5 exist in every block except person chat sent by
	 * me. The int beside each block numbers the blocks 0 to 3.
	 */
	public static int CHAT_FROM_ME = 0;
	public static String TYPE_CHAT_PERSON_ME_WORD = "2000";
	public static String TYPE_CHAT_PERSON_ME_IMG = "2001";
	public static String TYPE_CHAT_PERSON_ME_POSITION = "2002";
	public static String TYPE_CHAT_PERSON_ME_VCARD = "2003";

	public static int CHAT_FROM_WITH = 1;
	public static String TYPE_CHAT_PERSON_WITH_WORD = "2010";
	public static String TYPE_CHAT_PERSON_WITH_IMG = "2011";
	public static String TYPE_CHAT_PERSON_WITH_IMG_PRE = "2014";
	public static String TYPE_CHAT_PERSON_WITH_IMG_BREAK = "2015";
	public static String TYPE_CHAT_PERSON_WITH_POSITION = "2012";
	public static String TYPE_CHAT_PERSON_WITH_VCARD = "2013";

	public static int CHAT_GROUP_ME = 2;
	public static String TYPE_CHAT_GROUP_ME_WORD = "2100";
	public static String TYPE_CHAT_GROUP_ME_IMG = "2101";
	public static String TYPE_CHAT_GROUP_ME_IMG_PRE = "2104";
	public static String TYPE_CHAT_GROUP_ME_IMG_BREAK = "2105";
	public static String TYPE_CHAT_GROUP_ME_POSITION = "2102";
	public static String TYPE_CHAT_GROUP_ME_VCARD = "2103";

	public static int CHAT_GROUP_OTHERS = 3;
	public static String TYPE_CHAT_GROUP_WITH_WORD = "2110";
	public static String TYPE_CHAT_GROUP_WITH_IMG = "2111";
	public static String TYPE_CHAT_GROUP_WITH_IMG_PRE = "2114";
	public static String TYPE_CHAT_GROUP_WITH_IMG_BREAK = "2115";
	public static String TYPE_CHAT_GROUP_WITH_POSITION = "2112";
	public static String TYPE_CHAT_GROUP_WITH_VCARD = "2113";

	/**
	 * Read state is stored as the strings "1" and "0", not as a boolean.
	 */
	public static String MESSAGE_READED = "1";
	public static String MESSAGE_UNREAD = "0";

	// 动态成员角色属性
	public static final int MEMBER_ROLE_PASSBY = -1; // 不是成员
	/**
	 * Role values have gaps (-1, 0, 1, 15), so they work as distinct codes rather than as a dense
	 * range or array index.
	 */
	public static final int MEMBER_ROLE_MEMBER = 0; // 普通成员
	public static final int MEMBER_ROLE_FINANCE = 1; // 财务
	public static final int MEMBER_ROLE_CAPTAIN = 15; // 队长

	/**
	 * Keys for load requests; because they are final strings they can serve as switch labels.
	 */
	public static final String LOAD_JOURNEY = "load_journey";
	public static final String LOAD_JOURNEY_PERSONAL = "load_journey_personal";
	public static final String LOAD_EXPENSES_LIST = "load_expenses_list";
	public static final String LOAD_MEMBER_LIST = "load_member_list";

	public static final String USER_REMEMBER_PASSWORD = "user_remember_password";

	/**
	 * Keys for Intent extras shared by the sending and receiving screens.
	 */
	public static String INTENT_PERSON_ACCOUNT = "account";
	public static String INTENT_GROUP_ADMIN_ID = "intent_group_owner_id";
	public static String INTENT_GROUP_ID = "intent_group_id";
	public static String INTENT_JOUR_ID = "intent_jour_id";
	public static String INTENT_MESSAGE_ID = "intent_message_id";
	public static String INTENT_TYPE = "intent_type";
	public static String INTENT_NEARBY_TYPE = "intent_nearby_type";
	public static String INTENT_NEARBY_TITLE = "intent_nearby_title";

}
