/*
 * Declares the int message codes for IM results as one base value plus offsets 1 to 28. Fields in
 * an interface are implicitly public static final, so any class can read them or implement the
 * interface to use them unqualified.
 */
package com.velremex.android.api.v2.im;

/**
 *
 * <br>类描述: Use for Manger or some place need Message id of Key value.
 *
 */
public interface IMDefine
{
    /**
     * Each code below adds its offset to this base; for example, IM_MSG_QUERY_GROUP_LIST_SUCCEED
     * is 0xFFF001 + 1 = 0xFFF002.
     */
    final int IM_MSG_CODE_START = 0xFFF001;

    /**
     * Codes come in pairs: SUCCEED takes an odd offset, and the matching FAILED takes the next
     * even one.
     */
    final int IM_MSG_QUERY_GROUP_LIST_SUCCEED = IM_MSG_CODE_START + 1;

    final int IM_MSG_QUERY_GROUP_LIST_FAILED = IM_MSG_CODE_START + 2;

    final int IM_MSG_GROUP_SEARCH_SUCCEED = IM_MSG_CODE_START + 3;

    final int IM_MSG_GROUP_SEARCH_FAILED = IM_MSG_CODE_START + 4;

    final int IM_MSG_GROUP_PROFILE_SUCCEED = IM_MSG_CODE_START + 5;

    final int IM_MSG_GROUP_PROFILE_FAILED = IM_MSG_CODE_START + 6;

    final int IM_MSG_SEARCH_FRIEND_SUCCEED = IM_MSG_CODE_START + 7;

    final int IM_MSG_SEARCH_FRIEND_FAILED = IM_MSG_CODE_START + 8;

    final int IM_MSG_RELOAD_GROUP_SUCCEED = IM_MSG_CODE_START + 9;

    final int IM_MSG_RELOAD_GROUP_FAILED = IM_MSG_CODE_START + 10;

    final int IM_MSG_DELETE_GROUP_SEND_SUCCEED = IM_MSG_CODE_START + 11;

    final int IM_MSG_DELETE_GROUP_SEND_FAILED = IM_MSG_CODE_START + 12;

    final int IM_MSG_SEND_PUBLISH_NOTICE_SUCCEED = IM_MSG_CODE_START + 13;

    final int IM_MSG_SEND_PUBLISH_NOTICE_FAILED = IM_MSG_CODE_START + 14;

    final int IM_MSG_REFRESH_FRIENDLY_SUCCEED = IM_MSG_CODE_START + 15;

    final int IM_MSG_REFRESH_FRIENDLY_FAILED = IM_MSG_CODE_START + 16;

    final int IM_MSG_MODIFY_NICKNAME_SUCCEED = IM_MSG_CODE_START + 17;

    final int IM_MSG_MODIFY_NICKNAME_FAILED = IM_MSG_CODE_START + 18;

    final int IM_MSG_DELETE_FRIEND_SUCCEED = IM_MSG_CODE_START + 19;

    final int IM_MSG_DELETE_FRIEND_FAILED = IM_MSG_CODE_START + 20;

    final int IM_MSG_CREATE_STABLE_GROUP_SUCCEED = IM_MSG_CODE_START + 21;

    final int IM_MSG_CREATE_STABLE_GROUP_FAILED = IM_MSG_CODE_START + 22;

    final int IM_MSG_UPDATE_STABLE_GROUP_SUCCEED = IM_MSG_CODE_START + 23;

    final int IM_MSG_UPDATE_STABLE_GROUP_FAILED = IM_MSG_CODE_START + 24;

    final int IM_MSG_SEND_XMPP_MESSAGE_SUCCEED = IM_MSG_CODE_START + 25;

    final int IM_MSG_SEND_XMPP_MESSAGE_FAILED = IM_MSG_CODE_START + 26;

    final int IM_MSG_SEND_XMPP_IMG_SUCCEED = IM_MSG_CODE_START + 27;

    /**
     * Highest code at offset 28, which is 0xFFF01D; a new code should take offset 29 so that no
     * two codes clash.
     */
    final int IM_MSG_SEND_XMPP_IMG_FAILED = IM_MSG_CODE_START + 28;
}
