/*
 * Defines the int codes that a GroupException carries to say which group operation failed. Code
 * passes one of these constants to a GroupException constructor, and handlers compare the
 * exception's code against them. They are plain ints rather than an enum, so nothing here rejects
 * a code outside this set.
 */
package com.velremex.android.api.xmpp.exception.muc;

public final class GroupExceptionCode {
	/**
	 * 默认错误码，不指定具体错误信息
	 */
	public static final int NO_CONNECTION=0;
	/**
	 * 获取群组配置信息失败
	 */
	public static final int GET_CONFIG_FAIL=1;
	/**
	 * 获取群组信息失败
	 */
	public static final int GET_INFO_FAIL=2;
	/**
	 * 保存群组通知服务失败
	 */
	public static final int SAVA_NOTICE=3;
	/**
	 * 保存群组主题失败
	 */
	public static final int SAVA_SUBJECT=4;
	/**
	 * 发送群组信息
	 */
	public static final int SEND_MESSAGE=5;
	/**
	 * 获取群组成员列表信息出错
	 */
	public static final int GET_MEMBER=6;
	/**
	 * 邀请用户失败
	 */
	public static final int SEND_INVITE_FAIL=7;
	/**
	 * 踢除群成员失败
	 */
	public static final int REMOVE_MEMBER=8;
	/**
	 * 撤销群成员失败
	 */
	public static final int REVOKE_MEMBER=9;
	/**
	 * Granting admin, revoking admin and revoking owner use codes 16 to 18. The values skip 10 to
	 * 15.
	 */
	public static final int GRANT_ADMIN_FAIL=16;
	public static final int REVOKE_ADMIN_FAIL=17;
	public static final int REVOKE_OWNER_FAIL=18;
	/**
	 * 退出群组失败
	 */
	public static final int QUIT=19;
	/**
	 * 同意用户申请加入群，失败
	 */
	public static final int ACCEPT_APPLY=20;
	/**
	 * 拒绝用户申请加入群失败
	 */
	public static final int REFUSE_APPLY=21;
	public static final int GET_OWNER=22;
	/**
	 * 您没有相应权限
	 */
	public static final int NO_AUTHORITY=23;
	/**
	 * 添加群成员失败
	 */
	public static final int ADD_MEMBER=24;
	/**
	 * 不正确的群组ID
	 */
	public static final int WRONG_ID=25;
	public static final int ILLEGE_NAME=32;
}
