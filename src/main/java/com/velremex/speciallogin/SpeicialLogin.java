/*
 * Builds the special login credential: an optional public key and each key/value pair, joined by
 * tab and NUL separators, then Base64-encoded. One lazily created instance holds the parameters
 * and the key service, and VelremexLogin sets both just before calling getTag. init stores its
 * values on VelremexLogin rather than here, so they reach this class only through that hand-off.
 */
package com.velremex.speciallogin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 登录凭据
 * 公钥&lt;SPERATOR&gt;key&lt;ASSIGN&gt;value&lt;SPERATOR&gt;...
 * 然后经过BASE64编码。
 * 
 */
public class SpeicialLogin {

	private static final String ASSIGN = "\t";
	
	private static final String SPERATOR = "\0";

	private static SpeicialLogin speicialLogin;

	private Map<String, String> parameters;

	private PublicKeyService publicKeyService;
	
	private SpeicialLogin() {
	};

	/**
	 * Creates the single shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static SpeicialLogin getInstance() {
		if (speicialLogin == null) {
			speicialLogin = new SpeicialLogin();
		}
		return speicialLogin;
	}

	/**
	 * Records a third-party login (type, account, openid, access token and its lifetime) as the
	 * login parameters VelremexLogin builds the tag from; special marks that login as special.
	 */
	public void init(String type, String account, String openid, String accesstoken, long expiresin,
			boolean special) {
		Map<String, String> login = new HashMap<String, String>();
		login.put("type", type);
		login.put("account", account);
		login.put("openid", openid);
		login.put("accesstoken", accesstoken);
		login.put("expiresin", String.valueOf(expiresin));
		VelremexLogin.getInstance().setParameters(login);
		VelremexLogin.getInstance().setSpecial(special);
	}

	public String getTag() {

		// Validation runs first so that a tab or NUL inside any key, value or the public key
		// cannot shift field boundaries; such input throws IllegalArgumentException instead.
		wrapper();
		
		StringBuffer sb = new StringBuffer();
		
		if (publicKeyService != null) {
			sb.append(publicKeyService.getPublicKey() + SPERATOR);
		}

		if (parameters != null && !parameters.isEmpty()) {
			// Pairs come out in the map's iteration order, and a null value is appended as the
			// text null; with public key k and a pair a=1 the text is k, NUL, a, tab, 1, NUL.
			for (String key : parameters.keySet()) {
				sb.append(key + ASSIGN + parameters.get(key) + SPERATOR);
			}
		}

		// getBytes uses the platform default charset before encoding.
		return StringUtils.encodeBase64(sb.toString().getBytes());
	}

	private void wrapper() {
		if (publicKeyService != null && (publicKeyService.getPublicKey().contains(ASSIGN) || publicKeyService.getPublicKey().contains(SPERATOR))) {
			throw new IllegalArgumentException("login data contain illegal char");
		}
		
		if (parameters != null && !parameters.isEmpty()) {
			for (String key : parameters.keySet()) {
				// Key and value are tested concatenated, which checks both in one pass.
				if ((key+parameters.get(key)).contains(ASSIGN) || (key+parameters.get(key)).contains(SPERATOR)) {
					throw new IllegalArgumentException("login data contain illegal char");
				}
			}
		}
	}

	public void clear() {
		if (parameters != null) {
			// The map is emptied in place before the reference is dropped, so a map shared with
			// VelremexLogin is emptied too.
			parameters.clear();
		}
		parameters = null;
	}
	
	// Getter & Setter Function

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public PublicKeyService getPublicKeyService() {
		return publicKeyService;
	}

	public void setPublicKeyService(PublicKeyService publicKeyService) {
		this.publicKeyService = publicKeyService;
	}

}
