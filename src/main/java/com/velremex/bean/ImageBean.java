package com.velremex.bean;

import java.io.Serializable;

/**
 * An image of a photo wall, a post or a chat: its server file id and the paths (or URLs) of the
 * full, icon-sized and medium-sized picture. delete marks a stored photo to be removed on the next
 * upload.
 */
public class ImageBean implements Serializable {

	private int id;
	private int fileId;
	private String fileName;
	private String filePath;
	private String fileIconPath;
	private String fileMediumPath;
	private int width;
	private int height;
	/** Position among the pictures picked on a screen. */
	private int index;
	private boolean delete;

	public void setId(int id) {
		this.id = id;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileIconPath(String fileIconPath) {
		this.fileIconPath = fileIconPath;
	}

	public String getFileMediumPath() {
		return fileMediumPath;
	}

	public void setFileMediumPath(String fileMediumPath) {
		this.fileMediumPath = fileMediumPath;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
