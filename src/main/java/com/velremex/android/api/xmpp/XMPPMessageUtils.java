package com.velremex.android.api.xmpp;

public final class XMPPMessageUtils {

	/**
	 * 解析 {@link XMPPMessage} 消息的ID(主键)
	 * 
	 * @param message
	 * @return 消息ID(主键)
	 */
	public static String parserMessageId(final XMPPMessage message) {
		// Returns null for a null message or a message without an id.
		return message == null || message.getId() == null ? null : String.valueOf(message.getId());
	}

}
