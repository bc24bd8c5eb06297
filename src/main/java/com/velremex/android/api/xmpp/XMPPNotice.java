package com.velremex.android.api.xmpp;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A journey (group) notice: the author's text, optional voice and priority ("urgent" or normal),
 * published to a group. Passed between screens, so it is Serializable.
 */
public class XMPPNotice implements Serializable {

	private static final long serialVersionUID = 5211428213963327754L;

	/** Id of the stored message row. */
	private Long id;

	private String groupname;

	private String author;

	/** The author's display name, filled in by the screens. */
	private String title;

	private String icon;

	private String content;

	private String priority;

	/** Recorded voice file to upload when publishing. */
	private File voice;

	/** Key of the uploaded voice. */
	private String voicekey;

	private long duration;

	private Date pubtime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public File getVoice() {
		return voice;
	}

	public void setVoice(File voice) {
		this.voice = voice;
	}

	public String getVoicekey() {
		return voicekey;
	}

	public void setVoicekey(String voicekey) {
		this.voicekey = voicekey;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Date getPubtime() {
		return pubtime;
	}

	public void setPubtime(Date pubtime) {
		this.pubtime = pubtime;
	}
}
