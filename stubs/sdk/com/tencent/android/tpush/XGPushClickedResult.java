/*
 * Stand-in for Tencent XG push: the notification a user clicked, with the custom content (JSON
 * text) the server attached to it.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private String customContent;

	public String getCustomContent() {
		return customContent;
	}
}
