package com.velremex.android.im;

import java.util.Date;

import org.zw.android.framework.db.ColumnDate;
import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnText;

/**
 * One conversation of the session list: the friend or group (author), its message type, its last
 * message and the count of unread ones. Read from a query over XMPPMessage (author, lastTime,
 * content, type); subject, icon and sex come from the friend or group.
 */
public class GroupMessage {

	@ColumnInt
	private int author;
	@ColumnInt
	private int type;
	@ColumnText
	private String content;
	/** Time of the last message (the query's lastTime). */
	@ColumnDate
	private Date lastTime;
	private String mimeType;
	private String subject;
	private String icon;
	private String sex;
	private int unread;

	public int getAuthor() {
		return author;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getLastDate() {
		return lastTime;
	}

	public void setLastDate(Date lastDate) {
		this.lastTime = lastDate;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
