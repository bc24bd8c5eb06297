package com.velremex.android.api.xmpp.user;

import java.io.File;

/**
 * 上传图片文件的时候需要提供这个实现
 * 
 */
public interface ImageFileOper {

	/**
	 * 微缩头像的目标大小上限
	 */
	public static final int MAX_TARGET_SIZE = 15360;

	/**
	 * 上传文件
	 * 
	 * @param file
	 *            要上传的文件
	 */
	public String upload(File file);

	/**
	 * 高清头像的压缩方式
	 */
	public File zoomHDPhoto(File file);

	/**
	 * 微缩头像的 压缩方式
	 */
	public byte[] zoomMiniature(File file);

}
