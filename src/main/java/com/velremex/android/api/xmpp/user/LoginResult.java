/*
 * Login outcome: success, authorization failure, or account-device binding error.
 */
package com.velremex.android.api.xmpp.user;

public enum LoginResult {
	success,
	not_authorized,//登陆失败
	account_binded//用户账号和设备绑定异常
}
