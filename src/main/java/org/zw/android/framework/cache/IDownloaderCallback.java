package org.zw.android.framework.cache;

import android.graphics.Bitmap;

/**
 * Only downloadFinish is required; by default handleBitmap returns the source bitmap unchanged.
 */
public abstract class IDownloaderCallback {
	/**
	 * 数据下载完成
	 */
	public abstract void downloadFinish(String url,Bitmap bitmap);
	
	/**
	 * 数据下载开始
	 */
	public void downloadStart(String url,int total){}
	
	/**
	 * 数据下载进度
	 */
	public void downloadProgress(String url,int total,int parent,byte[] data,int length){}
	
	/**
	 * 处理下载回来的图片
	 */
	public Bitmap handleBitmap(String url,Bitmap src,boolean hd){return src;}
}
