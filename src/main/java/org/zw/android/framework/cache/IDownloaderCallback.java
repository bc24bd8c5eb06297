package org.zw.android.framework.cache;

import android.graphics.Bitmap;

/**
 * Every callback may be overridden in either form: by url (v1's callers) or by the download job,
 * ImageItem (v2's callers). The downloader calls the ImageItem forms, which pass on to the url forms.
 * By default handleBitmap returns the source bitmap unchanged.
 */
public abstract class IDownloaderCallback {
	/**
	 * 数据下载完成
	 */
	public void downloadFinish(String url,Bitmap bitmap){}
	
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

	public void downloadFinish(ImageItem item,Bitmap bitmap){downloadFinish(item.url,bitmap);}

	public void downloadStart(ImageItem item,int total){downloadStart(item.url,total);}

	public void downloadProgress(ImageItem item,int total,int parent,byte[] data,int length){downloadProgress(item.url,total,parent,data,length);}

	public Bitmap handleBitmap(ImageItem item,Bitmap src,boolean hd){return handleBitmap(item.url,src,hd);}
}
