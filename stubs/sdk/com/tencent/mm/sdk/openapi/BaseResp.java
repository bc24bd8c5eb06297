/*
 * Stand-in for the WeChat SDK: WeChat's answer to a request (errCode 0 sent, -2 cancelled by
 * the user, -4 denied), with the request's transaction.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public int errCode;
	public String transaction;
}
