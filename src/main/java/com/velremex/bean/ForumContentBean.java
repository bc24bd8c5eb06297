package com.velremex.bean;

import java.io.Serializable;

/**
 * One piece of a post's content: its type (ForumContentType's wire value), text or image path,
 * title, size and order within the post.
 */
public class ForumContentBean implements Serializable {

	private String type;
	private String title;
	private String content;
	private int size;
	private int order;

	public ForumContentType getContentType() {
		return ForumContentType.parser(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
