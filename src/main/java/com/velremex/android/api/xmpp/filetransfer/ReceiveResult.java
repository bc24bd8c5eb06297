package com.velremex.android.api.xmpp.filetransfer;

/**
 * toString returns "receive" or "reject" rather than the constant names.
 */
public enum ReceiveResult {

	recevie("receive"), reject("reject");

	private String result;

	private ReceiveResult(String result) {
		this.result = result;
	}

	public String toString() {
		return this.result;
	}

}
