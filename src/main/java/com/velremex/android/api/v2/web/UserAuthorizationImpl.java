/*
 * Implements the account calls with the same BaseApi URL helpers and HTTP executor as the other
 * web APIs. Both verification-code requests use /user/code and differ only in the type parameter.
 * Both password changes post to /user/password: one sends session parameters and the old password,
 * the other sends a code and no session data. The two login methods parse the result content into
 * a user or an authorization object. The constructor stores itself in a static field, so
 * defaultUserAuthorization returns the most recently built instance, or null before any exists.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.AuthorizeInfo;
import com.velremex.android.api.LoginInfo;
import com.velremex.android.api.RegistrationInfo;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.impl.http.AuthorizeInfoCoveter;
import com.velremex.android.api.impl.http.VelremexProfileConveter;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserAuthorizationImpl extends BaseApi implements UserAuthorizationApi {

	/**
	 * Set by each constructor call and read by defaultUserAuthorization.
	 */
	private static UserAuthorizationImpl _instance;
	/**
	 * Set only by a successful authorizeLogin.
	 */
	private VelremexUser mVelremexUser;
	
	protected UserAuthorizationImpl(ConnectConfig config) {
		super(config);
		_instance = this;
	}

	@Override
	public boolean applyVerifyCodeRegister(String phone, ResultObject result) {
		if(phone == null || phone.isEmpty()) {
			result.setCode(ERROR_PARAMTER);
            result.setContent("手机号码错误");
            return false;
		}
		// Only the type value, "reg" here and "pas" in applyVerifyCodeChangePassword,
		// distinguishes the two code requests. Neither request adds session parameters.
		String url = buildGetURL("/user/code", CollectionUtils.toMap("key", phone, "type", "reg"));
		return mHttpExecutor.doGet(url, result);
	}

    @Override
    public boolean applyVerifyCodeChangePassword(String phone, ResultObject result) {
        if(phone == null || phone.isEmpty()) {
            result.setCode(ERROR_PARAMTER);
            result.setContent("手机号码错误");
            return false;
        }
        String url = buildGetURL("/user/code", CollectionUtils.toMap("key", phone, "type", "pas"));
        return mHttpExecutor.doGet(url, result);
    }

	@Override
	public boolean registerUser(RegistrationInfo info, ResultObject result) {
		if(info == null) {
			result.setCode(ERROR_PARAMTER);
            result.setContent("注册参数错误");
            return false;
		}
		String url = buildPostURL("/user/registered");
		// Posts only the registration fields; no session parameters are added.
		return mHttpExecutor.doPost(url, info.toMap(), result);
	}

	@Override
	public VelremexUser loginPassBy(LoginInfo info, ResultObject result) {
		if(info == null) {
			result.setCode(ERROR_PARAMTER);
            result.setContent("登陆参数错误");
            return null;
		}
		
		VelremexUser user = null;
		String url = buildPostURL("/user/login");
		// Success is judged by result code STATUS_OK, not by the boolean from doPost; any other
		// code yields null.
		mHttpExecutor.doPost(url, info.toMap(), result);
		if(result.getCode() == STATUS_OK){
			user = VelremexProfileConveter.parser(result.getContent());
		}
		return user;
	}

	@Override
	public boolean changePassword(String account, String password,
			String newpassword, ResultObject result) {
		// Only account is checked for empty. Empty password strings pass through to the request.
		if(account == null || account.equals("") || password == null || newpassword == null){
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
		Map<String, Object> params = withSessionParameterMap();
		params.put("username", account);
		params.put("password", password);
		params.put("newpassword", newpassword);
		
		String url = buildPostURL("/user/password");
        return mHttpExecutor.doPost(url, params, result);
	}

    @Override
    public boolean changePasswordByVerifyCode(String account, String password, String code, ResultObject result) {
        if(account == null || account.equals("") || password == null || code == null){
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
        // A plain map with no session parameters. The new password goes under "newpassword", and
        // no old password is sent.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("username", account);
        params.put("newpassword", password);
        params.put("code", code);
        
        String url = buildPostURL("/user/password");
        return mHttpExecutor.doPost(url, params, result);
    }

    @Override
	public boolean queryVersion(ResultObject result) {
		String url = buildGetURL("/version/get", null);
		return mHttpExecutor.doGet(url, result);
	}

	/**
	 * Returns null until a constructor has run.
	 */
	public static UserAuthorizationApi defaultUserAuthorization(){
		return _instance;
	}

	@Override
	public AuthorizeInfo authorizeLogin(String account, String type,
			String openid, String accesstoken, String expiresin,
			ResultObject result) {
		// None of the arguments is validated; nulls go into the map as given.
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("account", account);
		param.put("type", type);
		param.put("openid", openid);
		param.put("accesstoken", accesstoken);
		param.put("expiresin", expiresin);
		
		AuthorizeInfo info = null;
		
		String url = buildPostURL("/user/authlogin");
		// Unlike loginPassBy, success here is the executor's boolean rather than the result code.
		boolean success = mHttpExecutor.doPost(url, param, result);
		if(success){
			info = AuthorizeInfoCoveter.parser(result.getContent());
			// The nickname is the account passed in, while the cached user's username comes from
			// the parsed account.
			info.setNickName(account);
			// Replaces any earlier cached user. Its session is the key parsed from the
			// authorization response.
			mVelremexUser = new VelremexUser();
			mVelremexUser.setUsername(info.getAccount());
			mVelremexUser.setPassword("123456");
			mVelremexUser.setSession(info.getKey());
		}
		
		return info;
	}
}
