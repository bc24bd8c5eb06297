/*
 * Holds the app's shared constants: server host and port values read once from
 * ConnectConfig.defaultConfig() when the class initializes, key and action strings, storage paths,
 * preference and property key names, user type and status codes, and length limits. The nested
 * ActionKey and ActionVelremex classes group the key and action strings. The enums ActivityState
 * and LoginState give screen and login states. The image host and port start equal to the web host
 * and port, since both pairs come from the same getWebHost and getWebPort calls. DEBUG and the
 * three VELREMEX_IMAGE_* fields are the only fields that can be reassigned at runtime.
 */
package com.velremex.android.api.v2.config;

/**
 * 配置类。
 */
@SuppressWarnings("all")
public final class VelremexConfig {
    
    /**
     * Not final, so any code can switch it at runtime. Because it is not a compile-time constant,
     * branches that test it stay in the compiled code. It starts false.
     */
    public static boolean DEBUG = false;
    
    /** totoole主页 */
    public static final String VELREMEX_HOME = "http://www.trip-sample.example";
    
    /** velremex-静态资源host */
    public static String VELREMEX_IMAGE_HOST = ConnectConfig.defaultConfig().getWebHost();
    
    /** velremex-静态资源端口 */
    public static int VELREMEX_IMAGE_PORT = ConnectConfig.defaultConfig().getWebPort();
    
    /** velremex-静态资源 */
    public static String VELREMEX_IMAGE_NAME = "business";
    
    /** totoole网站主机 */
    public static final String VELREMEX_WEB_HOST = ConnectConfig.defaultConfig().getWebHost();
    
    /** totoole网站端口 */
    public static final int VELREMEX_WEB_PORT = ConnectConfig.defaultConfig().getWebPort();
    
    /**
     * Same text as VELREMEX_IMAGE_NAME but final, so changing VELREMEX_IMAGE_NAME at runtime leaves
     * this value unchanged.
     */
    public static final String VELREMEX_WEB_BUSINESS = "business";
    
    /** totoole微博主页 */
    public static final String VELREMEX_WEB_HOME = "http://weibo.com/1000000000";
    
    /**
     * Key names under which values such as a journey id, a group name or a message object are
     * handed around. Each value is its constant's name in lowercase, so a key's text can be
     * checked against its constant at a glance.
     */
    public static final class ActionKey {
        /** 成员群id */
        public static final String KEY_MEMBER_GROUP_ID = "key_member_group_id";
        
        /** 成员的帐号id */
        public static final String KEY_MEMBER_ACCOUNT_ID = "key_member_account_id";
        
        /** 接受的消息实体 */
        public static final String KEY_XMPP_MESSAGE_BEAN = "key_xmpp_message_bean";
        
        /** 行程id */
        public static final String KEY_JOURNEY_ID = "key_journey_id";
        
        /** 成员群名 */
        public static final String KEY_GROUP_NAME = "key_group_name";
        
        /** 行程背景 */
        public static final String KEY_JOURNEY_BACKGROUND_ID = "key_journey_background_id";
        
        /** 成员群背景 */
        public static final String KEY_JOURNEY_GROUP_BACKGROUND_ID = "key_journey_group_background_id";
        
        /** 行程实例 */
        public static final String KEY_JOURNEY_OBJECT = "key_journey_object";
    }
    
    /**
     * 活动界面状态。
     */
    public static enum ActivityState {
        /** 正常在前台 */
        NORMAL,
        /** 需要刷新 */
        RELOAD;
    }
    
    /**
     * Action names for group, journey, message and friend events. Each value is its constant's
     * name in lowercase, spelling included. They are matched as plain strings, so two constants
     * must never share a value.
     */
    public static final class ActionVelremex {
        /** 删除成员 */
        public static final String ACTION_KICK_OUT_MEMBER_FROM_JOURNEY = "action_kick_out_member_from_journey";
    
        /** 删除永久群成员 */
        public static final String ACTION_KICK_OUT_MEMBER_FROM_GROUP = "action_kick_out_member_from_group";
    
        /** 添加临时群 */
        public static final String ACTION_ADD_TEMP_GROUP = "action_add_temp_group";
    
        /** 删除永久群 */
        public static final String ACTION_DELETE_STABLE_GROUP = "action_delete_stable_group";
        
        /** 刷新永久群列表 */
        public static final String ACTION_RELOAD_PERMANENT_GROUP = "action_reload_permanent_group";
        
        /** 获取当前登录用户的群id */
        public static final String ACTION_GET_GROUPID = "action_get_groupid";
        
        /** 删除行程 */
        public static final String ACTION_DELETE_JOURNEY = "action_delete_journey";
    
        /** 行程背景改变 */
        public static final String ACTION_JOURNEY_BACKGROUND_CHANGE = "action_journey_background_change";
    
        /** 通知刷新个人用户 */
        public static final String ACTION_NOTIFY_REQUERY_USER = "action_notify_requery_user";
        
        /** 通知刷新群用户 */
        public static final String ACTION_NOTIFY_REQUERY_GROUP = "action_notify_requery_group";
    
        /** 处理系统消息 */
        public static final String ACTION_DISPOSE_SYSTEM_MESSAGE = "action_dispose_system_message";
        
        /** 删除消息 */
        public static final String ACTION_DELETE_ALL_MESSAGE = "action_delete_all_message";
    
        /** 收到个人系统消息--行程群 */
        public static final String ACTION_RECEVICE_SYSTEM_MESSAGE = "action_recevice_system_message";
        
        /** 收到公告--行程群 */
        public static final String ACTION_RECEVICE_NOTICE_MESSAGE = "action_recevice_notice_message";
        
        /** 收到个人私信 */
        public static final String ACTION_RECEVICE_PSERSON_MESSAGE = "action_recevice_pserson_message";
        
        /** 收到群消息 */
        public static final String ACTION_RECEVICE_GROUP_MESSAGE = "action_recevice_group_message";
        
        /** 刷新行程列表 */
        public static final String ACTION_RELOAD_ACTIVITIES_LIST = "action_reload_activities_list";
        
        /** 好友状态变更 */
        public static final String ACTION_FRIENDLY_STATE_CHANGE = "action_friendly_state_change";
      
        /** 刷新个人的旅程 */
        public static final String ACTION_RELOAD_PERSON_JOURNEY = "action_reload_person_journey";
        
        /** 接受加入行程的邀请 */
        public static final String ACTION_ACCEPT_JOIN_JOURNEY = "action_accept_join_journey";
        
        /** 刷新群信息 */
        public static final String ACTION_RELOAD_GROUP_INFO = "action_reload_group_info";
    
        /** 刷新消息统计信息 */
        public static final String ACTION_RELOAD_MESSAGE_STATISTICS = "action_reload_message_statistics";

        /** 刷新朋友列表 */
        public static final String ACTION_RELOAD_FRIEND_LIST = "action_reload_friend_list";
    }

    /** yes */
    public static final String STATE_ON = "true";
    
    /** no */
    public static final String STATE_OFF = "false";

    /** 可以作为任何其他值的默认值。-1 */
    public static final String NONE = "-1";
    
    /** 数据库版本 */
    public static final int    DATABASE_VERSION        = 17;
    
    // 数据存储地址 ---start--
    /** 1、文件根目录 */
    public static final String VELREMEX_PATH_ROOT       = "velremex/";
    
    /** 2、临时文件 */
    public static final String VELREMEX_PATH_TEMP       = "velremex/temp/";
    
    /** 3、头像 */
    public static final String VELREMEX_PATH_IMG        = "velremex/image/";
    
    /** 4、音频文件 */
    public static final String VELREMEX_PATH_AUDIO      = "velremex/audio/";
    
    /** 5、程序错误 */
    public static final String VELREMEX_PATH_ERROR      = "velremex/error/";
    
    /** 6、版本 */
    public static final String VELREMEX_PATH_VERSION    = "velremex/version/";
    
    /** 7、消息存放图片 */
    public static final String VELREMEX_PATH_CHAT_IMG   = "velremex/chat/image/";
    // 数据存储地址 ---end--
    
    /** 临时文件名 */
    public static final String VELREMEX_TEMP_MEDIA_NAME = "cotoole_media_temp.amr";
    
    /** property */
    public static final String KEY_PROPERTY_LOGIN_TYPE = "login_type";
    /**
     * Unlike the keys further down, some stored texts here differ from their constant names:
     * KEY_PROPERTY_NAME is "uname" and KEY_PROPERTY_TIME is "lasttime". Code that reads old data
     * must use these texts, not the names. getPropertyKey can turn any of them into a per-user
     * key.
     */
    public static final String KEY_PROPERTY_AUTO_LOGIN = "auto_login";
    public static final String KEY_PROPERTY_NAME       = "uname";
    public static final String KEY_PROPERTY_PWD        = "pwd";
    public static final String KEY_PROPERTY_SESSION    = "session";
    public static final String KEY_PROPERTY_TIME       = "lasttime";
    
    /** properties文件 */
    public static final String PROPERTY_NAME           = "velremex.propertyes";
    /** 记住密码 */
    public static final String KEY_REMEMBER            = "remember";
    
    /**
     * KEY_USERNAME, KEY_PASSWORD and, above, KEY_REMEMBER hold the exact prokey texts that
     * PropertiesManager.getAccountList filters on. Changing one of them stops that query from
     * finding the value.
     */
    public static final String KEY_AUTHO_KEY       = "autho_key";
    /** 登录用户名 */
    public static final String KEY_USERNAME           = "username";
    /** 自动登录的用户名 */
    public static final String KEY_DEFAULT_USERNAME    = "default_account";
    /** 密码 */
    public static final String KEY_PASSWORD            = "password";
    
    /** im状态配置 */
    public static final String KEY_IM_STATE            = "im_state";
    
    /** im主机 */
    public static final String KEY_IM_HOST             = "im_host";
    
    /** im端口 */
    public static final String KEY_IM_PORT             = "im_port";
    
    /** im帐号 */
    public static final String KEY_IM_ACCOUNT          = "im_account";
    
    /** im密码 */
    public static final String KEY_IM_PWD              = "im_pwd";
    
    /** 登录会话 */
    public static final String KEY_LOGIN_SESSION       = "login_session";
    
    /** 登录状态 */
    public static final String KEY_LOGIN_STATE         = "loginState";
    
    // 应用字段配置信息 --start--
    /** app总key */
    public static final String KEY_APP                 = "app";
    
    /** 设置 经度 */
    public static final String KEY_LONGITUDE           = "_longitude";
    
    /** 设置 纬度  */
    public static final String KEY_LATITUDE            = "_latitude";
    
    /** app使用 */
    public static final String KEY_APP_USED            = "isUsed";
    // 应用字段配置信息 --end--

    /** 成员类型－正式 */
    public static final int USER_TYPE_NORMAL     = 1;
    
    /** 成员类型-匿名用户 */
    public static final int USER_TYPE_ANONYMITY  = 2;
    
    /** 成员类型－认证用户 */
    public static final int USER_TYPE_AUTHOUSER  = 3;
    
    /** 登录-在线 */
    public static final int USER_STATUS_ONLINE   = 1;
    
    /** 登录-离线 */
    public static final int USER_STATUS_OFFLINE  = -1;
    
    /**
     * 登录状态。
     */
    public static enum LoginState {
        /** 在线 */
        ONLINE,
        
        /** 隐身 */
        STEALTH;
    }
    
    /**
     * Builds a per-user key by joining the base key and the user name with a single hyphen, with
     * no check on either part.
     */
    public static String getPropertyKey(String key, String userName) {
        // Example: ("pwd", "alice") gives "pwd-alice". A null userName is concatenated as the text
        // "null", giving "pwd-null".
        return key + "-" + userName;
    }
    
    /** 标题最大长度 */
    public static final int MAX_TITLE_LENGTH = 12;
    
    /** 描述最大长度 */
    public static final int DES_MAX_LENGTH   = 1000;
    
    /** cotoole默认用户名 */
    public static final String PASSBY_NAME             = "passby";
    
    /** cotoole默认密码 */
    public static final String PASSBY_PASSWORD         = "PASSBY_PASSWORD_PLACEHOLDER";
    
    /**
     * Callers that start paging should begin from this value rather than from 1.
     */
    public static final int FIRST_PAGE = 0;//第一页是0
    
    /** 消费类型 */
    public static final String[] EXPENSES_ITEM_TYPE = new String[] {"缴费", "就餐", "交通", "住宿", "观光", "其他" };
    
    /** 时间间隔，5秒 */
    public static final long SPACE_TIMESTAMP = 1000 * 5;
    
    /**
     * A literal int constant, so it is copied into every class that reads it. After a change,
     * those classes must be recompiled to pick up the new limit.
     */
    public static final int ROUND_MAX_LENGTH = 500;
}
