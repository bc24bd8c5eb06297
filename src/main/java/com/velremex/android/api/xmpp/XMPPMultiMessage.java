package com.velremex.android.api.xmpp;

import java.io.Serializable;
import java.util.Map;

import org.jivesoftware.smack.util.Base64;

/**
 * Content of a stored chat message: the text body, or the attachment parameters (file key and
 * Base64 thumbnail data) of an image.
 */
public class XMPPMultiMessage implements Serializable {

	private static final long serialVersionUID = -2960618829305613512L;

	private String body;

	private String key;

	private byte[] data;

	/**
	 * Takes the "key" and "data" parameters of a multipart extension; data is decoded from Base64.
	 */
	public void setParameters(Map<String, Object> parameters) {
		this.key = (String) parameters.get("key");
		String encoded = (String) parameters.get("data");
		this.data = encoded == null ? null : Base64.decode(encoded);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getKey() {
		return key;
	}

	public byte[] getData() {
		return data;
	}
}
