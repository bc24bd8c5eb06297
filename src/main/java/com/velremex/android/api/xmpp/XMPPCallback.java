/*
 * Base for XMPP callbacks: subclasses implement callback with a status code, and beforeTask and
 * afterTask both default to true.
 */
package com.velremex.android.api.xmpp;

public abstract class XMPPCallback {
	
	public static final int STATUS_CODE_FAILED = -1;
	public static final int STATUS_CODE_SUCESS = 1;
	
	public abstract void callback(int statusCode, Object data);
	
	public boolean beforeTask() {
		return true;
	}
	
	public boolean afterTask() {
		return true;
	}
}
