/*
 * Uploads image files and deletes photos for the signed-in user. Each upload first sets the result
 * code to ERROR_PARAMTER, checks that the file is non-null and exists, then puts it under "photo"
 * in a file map and calls the multipart doPost with a session parameter map and UPLOAD_TIME_OUT.
 * Rejected input returns false with a message and no request; otherwise the executor's flag is
 * returned.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ResourceApiImpl extends BaseApi implements ResourceApi {

	/**
	 * Passed to every file upload here; deletePhoto sends no file and uses the executor's call
	 * without it.
	 */
	final static int UPLOAD_TIME_OUT = 30000;

	/**
	 * Form field name under which each upload's file is sent.
	 */
	private static final String PHOTO = "photo";
	private static final String ID = "id";

	protected ResourceApiImpl(ConnectConfig config) {
		super(config);
	}

	@Override
	public boolean uploadUserFace(File photo, ResultObject result) {
		boolean iOk = false;
		// Setting the code before the checks means every rejection path reports ERROR_PARAMTER; on
		// the request path the executor receives the result with this code already in it.
		result.setCode(ERROR_PARAMTER);
		if (photo == null) {
			result.setContent("头像不能为空");
		} else if (!photo.exists()) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("头像不存在");
		} else {
			// This upload builds its URL with buildPostURL, while the other uploads use
			// buildImageURL.
			String url = buildPostURL("/file/uf");
			Map<String, File> params = new LinkedHashMap<String, File>();
			params.put(PHOTO, photo);
			iOk = mHttpExecutor.doPost(url, withSessionParameterMap(), params,
					UPLOAD_TIME_OUT, result);
		}
		return iOk;
	}

	@Override
	public boolean deletePhoto(long id, ResultObject result) {
		boolean isOk = false;
		// Ids of 0 or below are refused before any request.
		if (id <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("图片id错误");
		} else {
			String url = buildPostURL("/file/up");
			Map<String, Object> params = CollectionUtils.toMap(ID, id);
			fillSessionToMap(params);
			isOk = mHttpExecutor.doPost(url, params, result);
		}
		return isOk;
	}

	@Override
	public boolean uploadBgimage(String username, File photo,
			ResultObject result) {
		boolean isOk = false;
		result.setCode(ERROR_PARAMTER);
		if (photo == null) {
			result.setContent("用户背景不能为空");
		} else if (!photo.exists()) {
			result.setContent("用户背景不存在");
		} else {
			Map<String, File> params = new LinkedHashMap<String, File>();
			params.put(PHOTO, photo);
			String url = buildImageURL("/file/bi");
			// The username travels in the parameter map alongside the session entries, separate
			// from the file map.
			Map<String, Object> sessionParameterMap = CollectionUtils.toMap(
					"username", username);
			fillSessionToMap(sessionParameterMap);
			isOk = mHttpExecutor.doPost(url, sessionParameterMap, params,
					UPLOAD_TIME_OUT, result);
		}
		return isOk;
	}

	@Override
	public boolean uploadJourneyBgimage(long journeyId, File photo,
			ResultObject result) {
		boolean isOk = false;
		result.setCode(ERROR_PARAMTER);
		// The journey id is checked first, so a call with id 0 and a null photo reports the
		// journey message.
		if (journeyId <= 0) {
			result.setContent("行程不能为空");
		} else if (photo == null) {
			result.setContent("图片参数不能为空");
		} else if (!photo.exists()) {
			result.setContent("文件不存在");
		} else {
			Map<String, File> params = new LinkedHashMap<String, File>();
			params.put(PHOTO, photo);
			String url = buildImageURL("/file/ji");
			Map<String, Object> sessionParameterMap = CollectionUtils.toMap(
					ID, journeyId);
			fillSessionToMap(sessionParameterMap);
			isOk = mHttpExecutor.doPost(url, sessionParameterMap, params,
					UPLOAD_TIME_OUT, result);
		}
		return isOk;
	}

	@Override
	public boolean uploadPhoto(File photo, ResultObject result) {
		boolean isOk = false;
		result.setCode(ERROR_PARAMTER);
		if (photo == null) {
			result.setContent("图片不能为空");
		} else if (!photo.exists()) {
			result.setContent("图片不存在");
		} else {
			Map<String, File> params = new LinkedHashMap<String, File>();
			params.put(PHOTO, photo);
			String url = buildImageURL("/file/up");
			isOk = mHttpExecutor.doPost(url, withSessionParameterMap(), params,
					UPLOAD_TIME_OUT, result);
		}
		return isOk;
	}

	@Override
	public boolean uploadChatImage(File photo, ResultObject result) {
		boolean isOk = false;
		result.setCode(ERROR_PARAMTER);
		if (photo == null) {
			result.setContent("图片不能为空");
		} else if (!photo.exists()) {
			result.setContent("图片不存在");
		} else {
			Map<String, File> params = new LinkedHashMap<String, File>();
			params.put(PHOTO, photo);
			String url = buildImageURL("/file/nf");
			isOk = mHttpExecutor.doPost(url, withSessionParameterMap(), params,
					UPLOAD_TIME_OUT, result);
		}
		return isOk;
	}

}
