/*
 * Handles reported packet errors by logging the packet ID and error type at verbose level under
 * the class tag.
 */
package com.velremex.android.api.v2.im.handler;

import android.util.Log;

import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorPacketHandler;
import com.velremex.android.api.xmpp.custom.packethandler.error.ErrorType;

public class ErrorMessageHandler implements ErrorPacketHandler {

	private static final String TAG = "ErrorMessageHandler";
	
	@Override
	public void handle(String packetid, ErrorType type) {
		Log.v(TAG, "error message[packetID:" + packetid + ",type:" + type.toString() + "]");
	}

}
