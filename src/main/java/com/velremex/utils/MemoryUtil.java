package com.velremex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one screen to the next by key, kept in memory while the app runs.
 */
public final class MemoryUtil {

	private static final Map<String, Object> mObjects = new HashMap<String, Object>();

	private MemoryUtil() {
	}

	public static synchronized void putObject(String key, Object object) {
		mObjects.put(key, object);
	}

	/**
	 * The object put under key (it stays there), or null.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T findObject(String key) {
		return (T) mObjects.get(key);
	}

	public static synchronized void remove(String key) {
		mObjects.remove(key);
	}

	/**
	 * Forgets every object.
	 */
	public static synchronized void reset() {
		mObjects.clear();
	}
}
