/*
 * Keeps received image streams in one static map keyed by uid and shared across the process.
 * getImages returns the live map, not a copy.
 */
package com.velremex.android.api.xmpp.filetransfer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 暂存收到的图片流，按uid存取
 */
public class ImageTmpStorage {
	private static Map<String, InputStream> images = new HashMap<String, InputStream>();

	public static void addImage(String imageUid, InputStream imageStream) {
		images.put(imageUid, imageStream);
	}

	public static Map<String, InputStream> getImages() {
		return images;
	}

	public static InputStream getImage(String imageUid) {
		System.out.println("size:" + images.size());
		// Removes the stream as it returns it, so each uid can be fetched only once, and a second
		// call returns null.
		return images.remove(imageUid);
	}

	public static void deleteImage(String imageUid) {
		images.remove(imageUid);
	}
}
