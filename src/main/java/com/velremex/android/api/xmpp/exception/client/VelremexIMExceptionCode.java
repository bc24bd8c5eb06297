/*
 * Holds the integer codes carried by VelremexIMException, which VelremexIMExceptionHandler maps to
 * its callbacks.
 */
package com.velremex.android.api.xmpp.exception.client;

/**
 * 异常代码
 * 
 */
public final class VelremexIMExceptionCode {
	
	/**
	 * Values are not contiguous: 10 to 15, 18 and 26 to 31 are unused. Each value must stay unique
	 * because VelremexIMExceptionHandler switches on it.
	 */
	public static final int DEFAULT = 1;
	/**
	 * FILE_RECEIVE_SAVE is 4 and FILE_RECEIVE_TYPE is 5, while the handler lists their cases in
	 * the opposite order; this does not matter because the switch matches by value.
	 */
	public static final int FILE_RECEIVE = 2;
	public static final int FILE_RECEIVE_CREATE = 3;
	public static final int FILE_RECEIVE_SAVE = 4;
	public static final int FILE_RECEIVE_TYPE = 5;
	public static final int FILE_RECEIVE_IMG_SIZE = 6;
	public static final int FILE_SEND = 7;
	public static final int ADD_USER = 8;
	public static final int CONNECT_FAIL = 9;
	public static final int REMOVE_USER = 16;
	public static final int SEND_MESSAGE_FAILED = 17;
	public static final int SEARCH_ERROR = 19;
	public static final int IMG_SEND = 20;
	public static final int STATE_CHANGE_ERROR = 21;
	public static final int ADD_GROUP_FAILED = 22;
	public static final int VCARD_LOAD_ERROR = 23;
	public static final int VCARD_SAVE_ERROR = 24;
	public static final int REMOVE_GROUP_FAILED = 25;
	/**
	 * A new code also needs a case and callback in VelremexIMExceptionHandler; without one it
	 * reaches defaultHandle.
	 */
	public static final int VELREMEX_INFO_FAIL = 32;
	public static final int ERROR_MESSAGE = 33;
	
}
