package com.velremex.web;

import com.velremex.bean.ResultObject;
import com.velremex.config.GlobalConstants;
import com.velremex.utils.Logger;
import com.velremex.utils.StringUtils;

/**
 * Client for user verification-code requests.
 */
public class UserApi extends BaseApi {

	private static UserApi _instance;
	private static String TAG = "UserApi";

	private UserApi() {
	}

	/**
	 * Created on first use and reused by every later call.
	 */
	public static synchronized UserApi defaultApi() {
		if (_instance == null) {
			_instance = new UserApi();
		}
		return _instance;
	}

	/**
	 * 申请注册验证码
	 * 
	 * @param phone
	 * @param result
	 * @return
	 */
	public boolean applyVerifyCodeRegister(String phone, ResultObject result) {
		boolean noerror = false;
		// An empty phone sends no request and marks result with code ERROR_INPUT_PARAMETER.
		if (StringUtils.isEmpty(phone)) {
			result.setCode(GlobalConstants.ERROR_INPUT_PARAMETER);
			Logger.e(TAG, "applyVerifyCodeRegister >> 输入参数错误");
		} else {
			String url = this.buildGetURL("", null);
			noerror = mHttpExecutor.doGet(url, result);

		}

		return noerror;
	}

	/**
	 * 申请修改密码的验证码
	 * 
	 * @param phone
	 * @param result
	 * @return
	 */
	public boolean applyVerifyCodeChangePassword(String phone, ResultObject result) {
		return false;
	}

	/**
	 * 申请绑定手机号码的验证码
	 * 
	 * @param phone
	 * @param result
	 * @return
	 */
	public boolean applyVerifyCodeBindPhone(String phone, ResultObject result) {
		return false;
	}
}
