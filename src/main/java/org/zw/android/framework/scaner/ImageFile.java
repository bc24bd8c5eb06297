/*
 * Holds one image's path as an immutable value that can be serialized, as in ImageFileDirectory's
 * list.
 */
package org.zw.android.framework.scaner;

import java.io.Serializable;

/**
 * One image found on the device.
 */
public class ImageFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String filePath;

	public ImageFile(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
