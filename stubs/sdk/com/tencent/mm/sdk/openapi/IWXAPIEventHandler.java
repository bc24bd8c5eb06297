/*
 * Stand-in for the WeChat SDK: receiver of what IWXAPI.handleIntent finds in an intent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
