package org.zw.android.framework.scaner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder and the images found in it; passed between the chooser screens as an extra.
 */
public class ImageFileDirectory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileDirName;
	private final List<ImageFile> files = new ArrayList<ImageFile>();

	public String getFileDirName() {
		return fileDirName;
	}

	public void setFileDirName(String fileDirName) {
		this.fileDirName = fileDirName;
	}

	public List<ImageFile> getFiles() {
		return files;
	}
}
