/*
 * Declares the account-level calls: verification codes, registration, password login, two ways to
 * change a password, a version query, and authorized login. The boolean methods leave server
 * output in the given ResultObject. loginPassBy and authorizeLogin return a parsed object instead.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.AuthorizeInfo;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.ResultObject;

public interface UserAuthorizationApi {

	boolean applyVerifyCodeRegister(String phone, final ResultObject result);
    boolean applyVerifyCodeChangePassword(String phone, final ResultObject result);
	boolean registerUser(RegistrationInfo info, final ResultObject result);
	
	VelremexUser loginPassBy(LoginInfo info, ResultObject result);
	
	boolean changePassword(String account, String password, String newpassword, final ResultObject result);
    boolean changePasswordByVerifyCode(String account, String password, String code, final ResultObject result);
	boolean queryVersion(ResultObject result);
	
	AuthorizeInfo authorizeLogin(String account, String type, String openid, String accesstoken, String expiresin, final ResultObject result);
}
