package com.velremex.android.api.v2.web;

import com.velremex.android.api.v2.ResultObject;

import java.io.File;

/**
 * Uploads and deletes images. Each method returns whether the request succeeded. result holds the
 * server reply or a local validation message when the input is rejected.
 */
public interface ResourceApi {

	/**
	 * 上传用户头像
	 * 
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean uploadUserFace(File photo, ResultObject result);

	/**
	 * 删除图片
	 * 
	 * @param id
	 *            图片id
	 * @param result
	 * @return
	 */
	boolean deletePhoto(final long id, ResultObject result);

	/**
	 * 上传背景图片
	 * 
	 * @param username
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean uploadBgimage(String username, File photo, ResultObject result);

	/**
	 * 上传行程背景图片
	 * 
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean uploadJourneyBgimage(long journeyId, File photo, ResultObject result);

	/**
	 * 上传照片
	 * 
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean uploadPhoto(File photo, ResultObject result);

	/**
	 * 上传im图片
	 * 
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean uploadChatImage(File photo, ResultObject result);

}
