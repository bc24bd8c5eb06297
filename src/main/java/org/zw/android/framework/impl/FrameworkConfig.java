package org.zw.android.framework.impl;

import java.io.File;

import android.content.Context;

/**
 * 框架配置: the largest size an image is decoded to, the share of memory its cache may take,
 * and where the disk cache lies.
 */
public final class FrameworkConfig {

	private final Context mContext;
	private int mMaxWidth = 480;
	private int mMaxHeight = 800;
	private float mCachePercent = 0.25f;
	private File mCacheDir;

	private FrameworkConfig(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mCacheDir = new File(context.getCacheDir(), "images");
	}

	public static FrameworkConfig defaultConfig(Context context) {
		return new FrameworkConfig(context);
	}

	public Context getContext() {
		return mContext;
	}

	public int getMaxWidth() {
		return mMaxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	public float getCachePercent() {
		return mCachePercent;
	}

	public void setCachePercent(float cachePercent) {
		mCachePercent = cachePercent;
	}

	public File getCacheDir() {
		return mCacheDir;
	}
}
