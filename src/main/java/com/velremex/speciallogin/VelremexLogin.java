/*
 * Holds the login payload and renders it as XML login, type and optional version elements. When
 * the login is marked special, its body is generated from the parameter map through SpeicialLogin
 * instead of the stored logindata string. A single lazily created instance is shared; clear drops
 * it and empties SpeicialLogin's parameters.
 */
package com.velremex.speciallogin;

import java.util.Map;

/**
 * 登录数据
 * 
 */
public class VelremexLogin {

	private boolean isSpecial;

	/** 非密文时的原始登录数据；密文时由参数生成BASE64编码数据 */
	private String logindata;

	/** 客户端版本 */
	private String version;

	/** 用户自定义登陆变量 */
	private Map<String, String> parameters;

	private static VelremexLogin login;

	public static final String LOGIN_TYPE = "0";

	public static final String ACCOUNT_BINDED = "http://www.vendor.example/login/accountbinded";

	public static VelremexLogin getInstance() {
		if (login == null) {
			login = new VelremexLogin();
		}
		return login;
	}

	public String toXml() {
		StringBuffer sb = new StringBuffer();
		// The output is a login element carrying isspecial true or false around the data, then
		// type 0, then version only when it is set; the values are inserted unescaped.
		sb.append("<login isspecial=\"").append(isSpecial ? Boolean.TRUE.toString() : Boolean.FALSE.toString()).append("\">");
		sb.append(getLogindata());
		sb.append("</login>");
		sb.append("<type>").append(getType()).append("</type>");
		if (version != null) {
			sb.append("<version>").append(getVersion()).append("</version>");
		}

		return sb.toString();
	}

	public void clear() {
		// Holders of the old instance keep it; only the next getInstance call gets a fresh one.
		login = null;
		SpeicialLogin.getInstance().clear();
	}

	// Getter & Setter Function


	public boolean isSpecial() {
		return isSpecial;
	}

	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}

	public String getLogindata() {
		if (isSpecial) {
			SpeicialLogin sl = SpeicialLogin.getInstance();
			// This passes the same map reference, so SpeicialLogin.clear empties this map as well.
			sl.setParameters(parameters);
			sl.setPublicKeyService(new DefaultPublicKeyService());
			return SpeicialLogin.getInstance().getTag();
		}
		return logindata;
	}

	public void setLogindata(String logindata) {
		this.logindata = logindata;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return LOGIN_TYPE;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

}
