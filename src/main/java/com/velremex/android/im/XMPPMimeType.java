/*
 * Maps the mime-type strings stored on messages to constants, with UNKOWN for anything else.
 */
package com.velremex.android.im;

public enum XMPPMimeType {
	TEXT("text"), VOICE("voice"), IMAGE("image"), UNKOWN("unkown");

	private String type;

	private XMPPMimeType(String type) {
		this.type = type;
	}

	/**
	 * Null or an unmatched string gives UNKOWN; matching is exact and case-sensitive, so "Text"
	 * gives UNKOWN.
	 */
	public static XMPPMimeType parserType(String type) {
		return (type == null) ? UNKOWN : (type.equals(TEXT.getType())) ? TEXT
				: (type.equals(VOICE.getType()) ? VOICE : type.equals(IMAGE
						.getType()) ? IMAGE : UNKOWN);
	}

	public String getType() {
		return type;
	}

}
