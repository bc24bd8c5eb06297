package org.zw.android.framework.scaner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds the images on the device's storage through the media store, grouped by folder.
 */
public final class FileScaner {

	private FileScaner() {
	}

	/**
	 * One entry per folder that holds images, newest image first in each; empty when the media
	 * store cannot be read.
	 */
	public static List<ImageFileDirectory> scanImageFile(Context context) {
		Map<String, ImageFileDirectory> dirs = new LinkedHashMap<String, ImageFileDirectory>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path == null) {
						continue;
					}
					File folder = new File(path).getParentFile();
					String key = folder.getAbsolutePath();
					ImageFileDirectory dir = dirs.get(key);
					if (dir == null) {
						dir = new ImageFileDirectory();
						dir.setFileDirName(folder.getName());
						dirs.put(key, dir);
					}
					dir.getFiles().add(new ImageFile(path));
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageFileDirectory>(dirs.values());
	}
}
