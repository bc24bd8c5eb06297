package com.velremex.android.api.xmpp;

/**
 * One row of the message list: a conversation (friend, group or journey) with its unread count
 * and last message. Filled from the session queries by column name (owner, title, icon,
 * unreadCount, groupType); groupType "0" is a friend and "1" a group.
 */
public class XMPPGroupMessage {

	private String owner;

	private String title;

	private String icon;

	private Long unreadCount;

	private String groupType;

	private XMPPMessage lastMessage;

	/**
	 * The loaded owner (a user or a group) the title and icon come from.
	 */
	private Object tag;

	private boolean hasDetail;

	private boolean loadingOwner;

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Long getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(Long unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	/**
	 * The conversation type, the same code as getGroupType.
	 */
	public String getType() {
		return groupType;
	}

	public XMPPMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(XMPPMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isHasDetail() {
		return hasDetail;
	}

	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}

	public boolean isLoadingOwner() {
		return loadingOwner;
	}

	public void setLoadingOwner(boolean loadingOwner) {
		this.loadingOwner = loadingOwner;
	}
}
