package com.velremex.android.api.xmpp.chat.room.bean;

/**
 * Plain holder with public fields. Nothing here parses or validates the values.
 */
public class GroupSearchResult {

	/**
	 * 标签
	 */
	public String naturalName;
	/**
	 * 名称
	 */
	public String subject;
	/**
	 * 房间的名称（服务）
	 */
	public String name;
	/**
	 * 用户数量 帅哥，格式：1/3
	 */
	public String boys;
	/**
	 * 用户数量 美女，格式：1/3
	 */
	public String girls;

	/**
	 * 头像url
	 */
	public String icon;

}
