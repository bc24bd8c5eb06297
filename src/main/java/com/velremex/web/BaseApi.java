/*
 * Base class for the HTTP API classes. It builds absolute URLs for three servers: the web host
 * read from ConnectConfig, and fixed image and OAuth hosts from VelremexConfig. Every request goes
 * through one static HttpExecutor that all subclasses share. setSession writes the account and
 * token to HttpExecutor statics, so it affects later requests from every subclass. saveProperty
 * and delete send a generic PUT or DELETE to any ApiModel endpoint, adding a debug query only when
 * the path has none.
 */
package com.velremex.web;

import com.velremex.bean.ResultObject;
import com.velremex.config.ConnectConfig;
import com.velremex.config.VelremexConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zw.android.framework.util.StringUtils;

public abstract class BaseApi {
    static final String TAG = "BaseApi";
    static final String UTF_8 = "UTF-8";

    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_NO_DATA = 3;
    public static final int ERROR_PARAMTER = -1;
    public static final int ERROR_UNKOWN = -2;

    /**
     * Default agent string; setUserAgent replaces it only with a non-empty value.
     */
    protected static String UserAgent = "velremex.cn/1.1.0.000/Android/android4.0/nexus//";

    /**
     * Static, so one executor serves all instances of every subclass.
     */
    protected static HttpExecutor mHttpExecutor = new HttpExecutor();

    private final ConnectConfig mConnectConfig = ConnectConfig.defaultConfig();

    protected static String mSession;

    public static void setUserAgent(String ua) {
        if (!StringUtils.isEmpty(ua)) {
            UserAgent = ua;
        }
    }

    protected BaseApi() {
        mSession = "";
    }

    protected final String buildPostURL(String module) {
        StringBuilder url = new StringBuilder("http://");
        url.append(mConnectConfig.getWebHost()).append(":");
        url.append(mConnectConfig.getWebPort()).append("/");
        url.append(mConnectConfig.getWebDomain());
        url.append(module);
        return url.toString();
    }

    protected final String buildGetURL(String module, Map<String, Object> params) {
        StringBuilder url = new StringBuilder("http://");
        url.append(mConnectConfig.getWebHost()).append(":");
        url.append(mConnectConfig.getWebPort()).append("/");
        url.append(mConnectConfig.getWebDomain());
        url.append(module);
        final String fullUrl;
        // Null values are dropped and the rest are UTF-8 encoded, in map order. Each pair gets a
        // leading '&', and "?&" then collapses to "?". For example, "/convoke" with page=1,
        // rows=10 becomes "/convoke?page=1&rows=10", while "/replys?debug=true" with pid=5 becomes
        // "/replys?debug=true&pid=5". If every value is null, the URL ends in a bare "?".
        if (params != null && !params.isEmpty()) {
            if (url.indexOf("?") < 0) {
                url.append('?');
            }

            StringBuilder parampart = new StringBuilder();
            try {
                for (String name : params.keySet()) {
                    Object temp = params.get(name);
                    if (temp != null) {
                        parampart.append('&');
                        parampart.append(URLEncoder.encode(String.valueOf(name), UTF_8));
                        parampart.append('=');
                        parampart.append(URLEncoder.encode(String.valueOf(temp), UTF_8));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // The Java platform always supports UTF-8, so this only turns the checked
                // exception into an unchecked one.
                throw new IllegalArgumentException(e);
            }
            url.append(parampart);
            fullUrl = url.toString().replace("?&", "?");
        } else {
            fullUrl = url.toString();
        }
        return fullUrl;
    }

    protected final String buildImageURL(String module) {
        StringBuilder url = new StringBuilder("http://");
        url.append(VelremexConfig.VELREMEX_IMAGE_HOST).append(":");
        url.append(VelremexConfig.VELREMEX_IMAGE_PORT).append("/");
        url.append(VelremexConfig.VELREMEX_IMAGE_NAME);
        url.append(module);
        return url.toString();
    }

    protected final String buildOauthURL(String module) {
        StringBuilder url = new StringBuilder("http://");
        url.append(VelremexConfig.VELREMEX_OAUTH_HOST).append(":");
        url.append(VelremexConfig.VELREMEX_OAUTH_PORT).append("/");
        url.append(VelremexConfig.VELREMEX_OAUTH_BUSINESS);
        url.append(module);
        return url.toString();
    }

    /**
     * Both values must be non-null; otherwise the previous account and token stay in place.
     */
    public static final void setSession(String account, String token) {
        if (account != null && token != null) {
            HttpExecutor.openid = account;
            HttpExecutor.token = token;
        }
    }

    public final boolean saveProperty(ApiModel model, Map<String, Object> param, ResultObject result) {
        // Adds "?debug=true" only when the path has no query, e.g. USER gives "/user?debug=true"
        // and REPLYS stays "/replys?debug=true"; param goes in a PUT.
        String module = model.getModel();
        String url = buildPostURL(new StringBuilder(module).append(module.indexOf('?') < 0 ? "?debug=true" : "")
                .toString());
        return mHttpExecutor.doPut(url, param, result);
    }

    public final boolean delete(ApiModel model, int id, ResultObject result) {
        String module = model.getModel();
        // Splits the path from its query so the id lands before it: REPLYS with id 7 gives
        // "/replys/7?debug=true", and JOURNEY gives "/journey/7?debug=true".
        int q = module.indexOf('?');
        String path = q < 0 ? module : module.substring(0, q);
        String query = q < 0 ? "?debug=true" : module.substring(q);
        String url = buildPostURL(new StringBuilder(path).append("/").append(id)
                .append(query).toString());
        return mHttpExecutor.doDelete(url, null, result);
    }

    /**
     * Returns a new empty map, the same as withEmptyParamterMap; no session values are added here.
     */
    public static final Map<String, Object> withSessionParameterMap() {
        return withEmptyParamterMap();
    }

    /**
     * Insertion order is kept, so buildGetURL emits parameters in the order callers put them.
     */
    public static final Map<String, Object> withEmptyParamterMap() {
        return new LinkedHashMap<String, Object>();
    }

}
