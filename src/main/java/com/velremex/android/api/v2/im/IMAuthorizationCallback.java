/*
 * Receives the outcome of a login attempt as a numeric code and an error text.
 */
package com.velremex.android.api.v2.im;

/**
 * <b>com.velremex.android.api.v2.im.IMAuthorizationCallback</b><br>
 * <p>功能描述：IM登陆状态回调</p>
 */
public interface IMAuthorizationCallback {

	void onCallback(int code, String error);

}
