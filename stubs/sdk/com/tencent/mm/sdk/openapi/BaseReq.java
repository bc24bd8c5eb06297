/*
 * Stand-in for the WeChat SDK: a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** Chosen by the app; WeChat's answer carries it back. */
	public String transaction;
}
