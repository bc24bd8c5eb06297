package com.velremex.android.api.xmpp.user;

/**
 * Velremex IM 聊天消息类型，不同的类型，其消息体格式是不一样的
 *
 */
public enum VelremexMessageType {
	/**
	 * 文本消息[text]
	 */
	text,
	/**
	 * 图片消息[image]
	 */
	image,
	/**
	 * 语音消息[voice]
	 */
	voice,
	/**
	 * 群组活动消息[activity]
	 */
	activity,
	/**
	 * 消息回执
	 */
	receipt;
}
