/*
 * Holds the fixed values shared by the messaging code: read and chat-direction flags,
 * four-character type codes for system, person and group messages, preference keys with default
 * switches, broadcast and intent keys, login kinds and states, storage path segments, and record,
 * privacy, role, person and sex codes. Many values look numeric but are strings, so they are
 * compared with equals, not as numbers. Every field but EXPENSES_TYPE_PROCEED is a compile-time
 * constant, which Java copies into each reading class, so a changed value takes effect there only
 * after recompiling. EXPENSES_TYPE_PROCEED is a boxed Long and is compared with equals.
 */
package com.velremex.android.api.xmpp;

/**
 * 常量类
 */
public class GlobalConstants {
	// 消息未读
	public static final String MESSAGE_UNREAD = "0";
	// 消息已读
	public static final String MESSAGE_READED = "1";

	// 对话聊天consts
	// 发送人是自己
	public static final int CHAT_FROM_ME = 0;
	// 发送人是对方
	public static final int CHAT_FROM_WITH = 1;
	// Group发送人是自己
	public static final int CHAT_GROUP_ME = 2;
	// Group发送人是其他
	public static final int CHAT_GROUP_OTHERS = 3;
	
	// 系统消息类型
	public static final String TYPE_SYSTEM_PERSON = "0010";
	/**
	 * System codes run 0010 and 0019 for persons, then 0020 to 0031 for group and journey
	 * requests.
	 */
	public static final String TYPE_SYSTEM_NOT_HANDLE = "0019";
	// 申请参加部落
	public static final String TYPE_SYSTEM_GROUP_APLLYING = "0020";
	/**
	 * Group application replies follow the applying code 0020: 0021 agreed and 0022 refused.
	 */
	public static final String TYPE_SYSTEM_GROUP_APLLYE_AGREED = "0021";
	public static final String TYPE_SYSTEM_GROUP_APLLYE_REFUSED = "0022";
	// 邀请加入部落
	public static final String TYPE_SYSTEM_GROUP_INVITING = "0023";
	/**
	 * Invitation replies follow the inviting code 0023 as 0024 and 0025; the two names differ only
	 * by a trailing D, so check the value when matching.
	 */
	public static final String TYPE_SYSTEM_GROUP_INVITING_AGREE = "0024";
	public static final String TYPE_SYSTEM_GROUP_INVITING_AGREED = "0025";
	// 申请参加自驾游
	public static final String TYPE_SYSTEM_JOURNEY_APLLYING = "0026";
	/**
	 * Journey codes 0026 to 0031 follow the group codes 0020 to 0025 in the same order, each
	 * shifted up by six.
	 */
	public static final String TYPE_SYSTEM_JOURNEY_APLLYE_AGREED = "0027";
	public static final String TYPE_SYSTEM_JOURNEY_APLLYE_REFUSED = "0028";
	// 邀请参加自驾游
	public static final String TYPE_SYSTEM_JOURNEY_INVITING = "0029";
	public static final String TYPE_SYSTEM_JOURNEY_INVITING_AGREE = "0030";
	public static final String TYPE_SYSTEM_JOURNEY_INVITING_AGREED = "0031";

	// 文字消息
	public static final String TYPE_CHAT_PERSON_ME_WORD = "2000";
	/**
	 * Person chat codes read 20, then a direction digit (0 sent by me, 1 received), then a kind
	 * digit (0 word, 1 image, 2 position, 3 vcard); for example 2010 is a received word message.
	 */
	public static final String TYPE_CHAT_PERSON_WITH_WORD = "2010";
	// 发送图片消息
	public static final String TYPE_CHAT_PERSON_ME_IMG = "2001";
	// 收到图片消息
	public static final String TYPE_CHAT_PERSON_WITH_IMG = "2011";
	// 位置消息
	public static final String TYPE_CHAT_PERSON_ME_POSITION = "2002";
	public static final String TYPE_CHAT_PERSON_WITH_POSITION = "2012";
	// 名片消息
	public static final String TYPE_CHAT_PERSON_ME_VCARD = "2003";
	public static final String TYPE_CHAT_PERSON_WITH_VCARD = "2013";
	// 图片预览
	public static final String TYPE_CHAT_PERSON_WITH_IMG_PRE = "2014";
	/**
	 * Kind digits 4 (preview) and 5 (break) exist only on the received side for person chat, as
	 * 2014 and 2015.
	 */
	public static final String TYPE_CHAT_PERSON_WITH_IMG_BREAK = "2015";
	
	// Group
	// 文字消息
	public static final String TYPE_CHAT_GROUP_ME_WORD = "2100";
	// 发送图片消息
	public static final String TYPE_CHAT_GROUP_ME_IMG = "2101";
	// 图片预览
	public static final String TYPE_CHAT_GROUP_ME_IMG_PRE = "2104";
	
	/**
	 * Group codes use the same layout under prefix 21, so 2110 is a received group word message
	 * and 2100 the sent one.
	 */
	public static final String TYPE_CHAT_GROUP_WITH_WORD = "2110";
	// 位置消息
	public static final String TYPE_CHAT_GROUP_ME_POSITION = "2102";
	public static final String TYPE_CHAT_GROUP_WITH_POSITION = "2112";
	// 名片消息
	public static final String TYPE_CHAT_GROUP_ME_VCARD = "2103";
	public static final String TYPE_CHAT_GROUP_WITH_VCARD = "2113";
	public static final String TYPE_CHAT_GROUP_WITH_IMG = "2111";
	
	public static final String TYPE_CHAT_GROUP_WITH_IMG_PRE = "2114";
	public static final String TYPE_CHAT_GROUP_WITH_IMG_BREAK = "2115";
	/**
	 * Unlike person chat, the group side defines preview and break codes for both directions: 2104
	 * and 2105 sent, 2114 and 2115 received.
	 */
	public static final String TYPE_CHAT_GROUP_ME_IMG_BREAK = "2105";

	// 旅行通知
	public static final String TYPE_TRAVEL_NOTICE = "1000";

	// share preference consts
	public static final String APP_SESSION = "app_session";
	/**
	 * Keys here are preference names; each boolean next to a setting key is a fixed default, not
	 * the stored setting.
	 */
	public static final String INSTANT_USER = "instant_user";// 即时消息登陆名/密码
	public static final String USER_REMEMBER_PASSWORD = "user_remember_password";
	public static final String SETTING_GETIMG = "setting_getimg";
	public static final boolean isGetimg = true;
	public static final String SETTING_LOCATION = "setting_location";
	public static final boolean isLocation = true;
	public static final String SETTING_SHAKE = "setting_shake";
	public static final boolean isShake = true;
	public static final String SETTING_SOUND = "setting_sound";
	public static final boolean isSound = true;
	public static final boolean APP_FIRST = false;// APP的第一次运行

	// 添加到Bundle里面的KEY
	public static final String CURRENT_SCHEDULE = "current_schedule_object";

	// 通知的请求CODE(用于通知的覆盖)
	public static final int NOTIFY_ID = 1213;

	// 消息体的BROADCAST
	// 单聊
	public static final String BROADCAST_CHAT = "6010";
	// 系统
	public static final String BROADCAST_SYSTEM = "6011";
	
	// 自由行
	public static final String BROADCAST_TRAVEL = "6012";
	// 好友
	public static final String BROADCAST_FRIENDS = "6013";
	// 自驾游
	public static final String LOAD_JOURNEY = "load_journey";
	public static final String LOAD_JOURNEY_PERSONAL = "load_journey_personal";
	public static final String LOAD_MEMBER_LIST = "load_member_list";
	public static final String LOAD_EXPENSES_LIST = "load_expenses_list";

	/**
	 * Journey states are the strings "0" to "2" in order of progress; compare them with equals,
	 * since they are not numbers.
	 */
	public static final String JOURNEY_STATE_NONE = "0";// 行程：未上传
	public static final String JOURNEY_STATE_EXECUTING = "1";// 行程：正在执行
	public static final String JOURNEY_STATE_FINISH = "2";// 行程：已完成

	// 系统ID
	public static final int SYSTEM_ID = 1001;

	// 用户IDKEY
	public static final String INTENT_ACCOUNT = "intent_account";
	// 类型KEY
	public static final String INTENT_TYPE = "intent_type";
	// 行程IDKEY
	public static final String INTENT_JOURID = "intent_jourid";
	// 消息IDKEY
	public static final String INTENT_MESSAGEID = "intent_messageid";

	// 登录类型
	public static final String LOGIN_TYPE_NONE = "0";// 未登录
	public static final String LOGIN_TYPE_ANDROID = "1";// 登录：Android
	/**
	 * Has the same label as LOGIN_TYPE_ANDROID but a different value, "2", so match on the
	 * constant rather than the label.
	 */
	public static final String LOGIN_TYPE_ANDROID_APD = "2";// 登录：Android
	public static final String LOGIN_TYPE_IPHONE = "3";// 登录：iPhone
	public static final String LOGIN_TYPE_IPAD = "4";// 登录：iPad
	public static final String LOGIN_TYPE_PC = "5";// 登录：PC
	// 登录状态类型
	public static final int LOGIN_STATE_OFFLINE = 0;
	/**
	 * Login states are ints 0 to 2, unlike the string login types above, so the two sets cannot be
	 * compared against each other.
	 */
	public static final int LOGIN_STATE_STATE_ONLINE = 1;
	public static final int LOGIN_STATE_STATE_CLOAKING = 2;

	// 路径常量
	public static final String PATH_MAIN = "/velremex";
	/**
	 * Each segment starts with a slash, so PATH_MAIN + PATH_CHATIMG gives "/velremex/chat" without
	 * an added separator.
	 */
	public static final String PATH_CHATIMG = "/chat";
	public static final String PATH_RECORD = "/record";

	// 数据状态
	public static final short DATA_DELETE = 0;
	public static final short DATA_NONE = 1;
	public static final short DATA_AVAILABLE = 2;

	// 隐私状态：PRIVACY_PRIVATE=0（隐私）;PRIVACY_PUBLIC=1（公开）；
	public static final short PRIVACY_PRIVATE = 0;
	public static final short PRIVACY_PUBLIC = 1;

	// 成员权限：成员（0）;管理员（1）;船长（15）/创建者；
	public static final int MEMBER_ROLE_MEMBER = 0;
	/**
	 * Role values are not contiguous (0, 1, then 15), so compare against the constants rather than
	 * assuming a sequence or range.
	 */
	public static final int MEMBER_ROLE_FINANCE = 1;
	public static final int MEMBER_ROLE_CAPTAIN = 15;

	// 人员类型：0：成人；1：儿童；2：老人；
	public static final long PERSON_TYPE_ADULT = 0;
	/**
	 * Person types are primitive longs, unlike the boxed Long used for the expense type below.
	 */
	public static final long PERSON_TYPE_CHILD = 1;
	public static final long PERSON_TYPE_OLD_PEOPLE = 2;

	// 费用类型
	public static final Long EXPENSES_TYPE_PROCEED = 0L;

	// 用户性别
	/** 男 */
	public static final String SEX_MAN = "0";
	/** 女 */
	public static final String SEX_WOMAN = "1";
}
