package org.zw.android.framework;

import android.content.Context;

/**
 * One access point for the async executor, bitmap downloader, location proxy, context and named
 * databases.
 */
public interface IFrameworkFacade {
	
	/**
	 * 获取异步任务执行器.
	 */
	public IExecuteAsyncTask getAsyncExecutor();
	
	/**
	 * 获取图片下载器.
	 */
	public IBitmapDownloader getBitmapDownloader();
	
	/**
	 * 获取位置代理.
	 */
	public ILocationProxy getLocationProxy();
	
	/**
	 * 获取上下文对象.
	 */
	public Context getContext();
	
	/**
	 * 打开或创建一个数据库对象.
	 * @param dbName 数据库名
	 * @param mode 打开模式
	 */
	public IAccessDatabase openDatabaseByName(String dbName,int mode);
	
	/**
	 * 获取数据库对象
	 * @param dbName 数据库名
	 */
	public IAccessDatabase getDatabaseByName(String dbName);
	
	/**
	 * 打开或创建默认数据库对象
	 */
	public IAccessDatabase openDefaultDatabase();
	
	/**
	 * 删除默认数据库对象
	 */
	public void removeDefaultDatabase();
	
	/**
	 * 删除一个数据库.
	 * @param dbName 数据库名称
	 */
	public void removeDatabaseByName(String dbName);
}
