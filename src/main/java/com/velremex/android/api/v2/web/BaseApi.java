/*
 * Assembles request URLs from the connection config, keeps one login session id shared by every
 * instance, and builds the parameter maps that carry it. Subclasses check their arguments and pass
 * a module path, plus a map from withSessionParameterMap or fillSessionToMap, to buildGetURL or
 * buildPostURL. They then hand the result to the shared static HttpExecutor. Each constructor
 * clears the session, and the next getSession call reloads it from preferences.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.exception.ParameterErrorException;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.config.ConnectConfig;
import com.velremex.android.api.v2.config.VelremexConfig;
import com.velremex.android.api.v2.db.VelremexPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseApi {

	/**
	 * Subclasses set this in the ResultObject when a local argument check fails, before any
	 * request is made.
	 */
	public static final int 					ERROR_PARAMTER 		= -1;
	public static final int 					ERROR_UNKOWN 		= -2;

	/**
	 * HttpExecutor treats server codes STATUS_OK and STATUS_NO_DATA as success; any other code,
	 * STATUS_FAILED included, fails the call.
	 */
	public static final int 					STATUS_OK			= 0;
	public static final int 					STATUS_FAILED 		= 1;
	public static final int 					STATUS_NO_DATA 		= 3;

	static final String 						TAG 				= "BaseApi";
	static final String 						UTF_8 				= "UTF-8";
	
	protected static boolean 					DEBUG 				= true;
	protected static HttpExecutor				mHttpExecutor 		= new HttpExecutor();
	
	protected static final String 				SESSION 			= "_id";

	protected static String 					mSession;
	
	private ConnectConfig 						mConnectConfig;

	protected BaseApi(ConnectConfig config) {
		mConnectConfig = config;
		mSession = "";
	}

	public final void setDebug(boolean openDebug) {
		DEBUG = openDebug;
	}

	protected final String buildPostURL(String module) throws ParameterErrorException {
		if (!StringUtils.matches(module, "(/[a-zA-Z0-9]+)+"))
			throw new ParameterErrorException("buildGetURL ERROR"); /* URL 格式错误 */

		StringBuilder url = new StringBuilder("http://");
		url.append(mConnectConfig.getWebHost()).append(":");
		url.append(mConnectConfig.getWebPort()).append("/");
		url.append(mConnectConfig.getWebDomain());
		url.append(module);

		return url.toString();
	}

	/* URL 连接模板 */
	protected final String buildGetURL(String module,Map<String,Object> params) {
		if (!StringUtils.matches(module, "(/[a-zA-Z0-9]+)+"))
			throw new ParameterErrorException("buildGetURL ERROR"); /* URL 格式错误 */

		StringBuilder url = new StringBuilder("http://");
		url.append(mConnectConfig.getWebHost()).append(":");
		url.append(mConnectConfig.getWebPort()).append("/");
		url.append(mConnectConfig.getWebDomain());
		url.append(module);
		
		String s;
		// Each pair gets a leading '&', and the replace then drops the first one, so {_id=s,
		// jnyid=5} gives ".../expenses/list?_id=s&jnyid=5". Null values are skipped, and names and
		// values are URL-encoded as UTF-8 in the map's iteration order.
		if (params != null && !params.isEmpty()) {
			url.append('?');
			StringBuilder parampart = new StringBuilder();
			try {
				for (String name : params.keySet()) {
					Object temp = params.get(name);
					if (temp == null) continue;
					parampart.append('&').append(URLEncoder.encode(String.valueOf(name), UTF_8))
							.append('=').append(URLEncoder.encode(String.valueOf(temp), UTF_8));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e);
			}
			url.append(parampart);
			s = url.toString().replace("?&", "?");
		}else{
			s = url.toString();
		}
		return s;
	}

	/* URL 连接模板 */
	protected final String buildImageURL(String module) {
		if (!StringUtils.matches(module, "(/[a-zA-Z0-9]+)+"))
			throw new ParameterErrorException("");

		StringBuilder url = new StringBuilder("http://");
		url.append(VelremexConfig.VELREMEX_IMAGE_HOST).append(":");
		url.append(VelremexConfig.VELREMEX_IMAGE_PORT).append("/");
		url.append(VelremexConfig.VELREMEX_IMAGE_NAME);
		url.append(module);

		return url.toString();
	}
	
	protected final String getSession() {
		// Whenever the cache is empty, it is refilled from the stored "login_session" preference.
		if (StringUtils.isEmpty(mSession)) {
			mSession = VelremexPreferences.getPreferences().getString("login_session");
		}
		return mSession;
	}
	
	protected static final void setSession(String session) {
		mSession = session;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so the session id comes first in the query string.
	 */
	protected final Map<String,Object> withSessionParameterMap(){
		Map<String,Object> map = withEmptyParamterMap();
		map.put(SESSION, getSession());
		return map;
	}
	
	protected final Map<String,Object> withEmptyParamterMap(){
		return new LinkedHashMap<String, Object>();
	}
	
	protected final void fillSessionToMap(Map<String,Object> map) {
		map.put(BaseApi.SESSION, getSession());
	}

}
