/*
 * Singleton client for app-level endpoints: home and root info, visitor creation, registration and
 * verification codes, account binding, password changes, ads, version check, hot regions and
 * feedback. Each method fills a map and builds a URL, using buildOauthURL for account paths and
 * buildGetURL or buildPostURL for the others, then sends it through mHttpExecutor. It either
 * returns the executor's success flag or parses result content, returning null on failure.
 * queryRegionHot also replaces the locally stored RegionHot rows, and ideaPut may read the visitor
 * account from preferences.
 */
package com.velremex.web;

import com.velremex.bean.AdvertiseBean;
import com.velremex.bean.BindAccountData;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.Idea;
import com.velremex.bean.RegionHot;
import com.velremex.bean.ResultObject;
import com.velremex.bean.SystemInfo;
import com.velremex.bean.VersionInfo;
import com.velremex.bean.Visitor;
import com.velremex.bean.parser.SystemInfoParser;
import com.velremex.bean.parser.VersionInfoConveter;
import com.velremex.db.SystemDao;
import com.velremex.db.VelremexPreferences;

import java.util.List;
import java.util.Map;

public class SystemApi extends BaseApi {

	/**
	 * Same lazy singleton pattern as the other API classes: private constructor plus a
	 * synchronized defaultApi.
	 */
	private static SystemApi _instance;

	private SystemApi() {
	}

	public static synchronized SystemApi defaultApi() {
		if (_instance == null) {
			_instance = new SystemApi();
		}
		return _instance;
	}

	/**
	 * Requests the same "/" path with platform "android" as rootApi, but parses the content as
	 * HomeInfo.
	 */
	public HomeInfo homeApi(ResultObject result) {
		Map<String, Object> params = withEmptyParamterMap();
		params.put("platform", "android");
		String url = buildGetURL("/", params);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? SystemInfoParser.parserHomeInfo(result.getContent()) : null;
	}

	/**
	 * Same request as homeApi, but parsed with SystemInfoParser.parser into a SystemInfo.
	 */
	public SystemInfo rootApi(ResultObject result) {
		Map<String, Object> params = withEmptyParamterMap();
		params.put("platform", "android");
		String url = buildGetURL("/", params);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? SystemInfoParser.parser(result.getContent()) : null;
	}

	/**
	 * Posts with a null body. On success the single response content is used as both the id and
	 * the name of a new Visitor.
	 */
	public Visitor generateVisitor(ResultObject result) {
		Visitor visitor = null;
		String url = buildOauthURL("/visitor");
		boolean noerror = mHttpExecutor.doPost(url, null, result);
		if (noerror) {
			visitor = new Visitor();
			visitor.setId(result.getContent());
			visitor.setName(result.getContent());
		}
		return visitor;
	}

	/**
	 * Returns only the executor's flag, and the server's answer stays in result.
	 */
	public boolean checkAccount(ResultObject result, String username) {
		String url = buildOauthURL("/reg/check_reg");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("username", username);
		return mHttpExecutor.doPost(url, map, result);
	}

	/**
	 * type is passed through unchanged. The path carries a debug query flag.
	 */
	public boolean getVerifyCodeResgister(ResultObject result, String username, String type) {
		String url = buildOauthURL("/code/send_code?debug=true");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("username", username);
		map.put("type", type);
		return mHttpExecutor.doPost(url, map, result);
	}

	public boolean verifyCodeIsRight(ResultObject result, String phone, String verifyCode) {
		String url = buildOauthURL("/code/check_code?debug=true");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("username", phone);
		map.put("code", verifyCode);
		return mHttpExecutor.doPost(url, map, result);
	}

	/**
	 * Sends the verification code together with username, password and nickname in one POST.
	 */
	public boolean registerUser(ResultObject result, String username, String password, String verifyCode, String nickname) {
		String url = buildOauthURL("/reg?debug=true");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("username", username);
		map.put("password", password);
		map.put("code", verifyCode);
		map.put("nickname", nickname);
		return mHttpExecutor.doPost(url, map, result);
	}

	public boolean bindAccount(ResultObject result, String phone, String verifyCode) {
		String url = buildOauthURL("/binding?debug=true");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("username", phone);
		map.put("code", verifyCode);
		return mHttpExecutor.doPost(url, map, result);
	}

	/**
	 * Uses GET on the same "/binding" path that bindAccount POSTs to, parsing the content as
	 * BindAccountData.
	 */
	public BindAccountData getBindAccount(ResultObject result) {
		String url = buildOauthURL("/binding?debug=true");
		boolean noerron = mHttpExecutor.doGet(url, result);
		return noerron ? SystemInfoParser.parseBindAccountData(result.getContent()) : null;
	}

	/**
	 * Sends the old password as "password" and the new one as "newPassword".
	 */
	public boolean modifyPassword(ResultObject result, String oldpwd, String newpwd) {
		String url = buildOauthURL("/passwd/change");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("password", oldpwd);
		map.put("newPassword", newpwd);
		return mHttpExecutor.doPost(url, map, result);
	}

	/**
	 * Resets the password using the phone and a verification code, and needs no old password.
	 */
	public boolean findPassword(ResultObject result, String phone, String password, String verifyCode) {
		String url = buildOauthURL("/passwd");
		Map<String, Object> map = withEmptyParamterMap();
		map.put("username", phone);
		map.put("password", password);
		map.put("code", verifyCode);
		return mHttpExecutor.doPost(url, map, result);
	}

	public List<AdvertiseBean> queryPromotion(ResultObject result) {
		Map<String, Object> map = withEmptyParamterMap();
		map.put("platform", "android");
		String url = buildGetURL("/ads", map);
		boolean noerron = mHttpExecutor.doGet(url, result);
		return noerron ? SystemInfoParser.parserList(result.getContent()) : null;
	}

	public VersionInfo checkUpdateVersion(ResultObject result) {
		Map<String, Object> map = withEmptyParamterMap();
		map.put("platform", "android");
		String url = buildGetURL("/version", map);
		boolean noerron = mHttpExecutor.doGet(url, result);
		return noerron ? VersionInfoConveter.parser(result.getContent()) : null;
	}

	public List<RegionHot> queryRegionHot(ResultObject result) {
		List<RegionHot> data = null;
		String url = buildGetURL("/region/hots", null);
		boolean noerron = mHttpExecutor.doGet(url, result);
		if (noerron) {
			data = SystemInfoParser.parserHotRegion(result.getContent());
			// Cached rows are cleared only when parsing gave a non-null list. A failed request or
			// a null parse keeps the old rows, while an empty list clears them and inserts
			// nothing. Deleting before inserting makes the cache hold exactly the latest response.
			if (data != null) {
				SystemDao.defaultDao().deleteAll(RegionHot.class);
				for (RegionHot bean : data) {
					SystemDao.defaultDao().insertObject(bean);
				}
			}
		}
		return data;
	}

	/**
	 * idea must be non-null because toMap is called on it first. When visitor is true, the stored
	 * visitor account is added under "visitor".
	 */
	public boolean ideaPut(Idea idea, ResultObject result, boolean visitor) {
		String url = buildPostURL("/feedback?debug=true");
		Map<String, Object> map = idea.toMap();
		if (visitor) {
			map.put("visitor", VelremexPreferences.getPreferences().getString("_key_visitor_account"));
		}
		return mHttpExecutor.doPost(url, map, result);
	}
}
