/*
 * Group client on BaseApi: it checks arguments, gathers any attached files and sends each call
 * through the shared HttpExecutor with the session id added. create and update build identical
 * requests to "/group/save". updateGroupJourney posts to the same "/journey/save" endpoint that
 * JourneyApiImpl.saveJourney uses. A failed argument check sets ERROR_PARAMTER and returns false
 * without any request.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.Journey;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GroupWebApiImpl extends BaseApi implements GroupWebApi {

	protected GroupWebApiImpl(ConnectConfig config) {
		super(config);
	}

	/**
	 * 创建群组, 可附带背景图片 "bgimg" 和语音介绍 "desvoice"
	 */
	@Override
	public boolean create(VelremexGroup info,File bgimage, File voice, ResultObject result) {
		boolean success = false;
		if (info == null ) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("参数错误");
		} else {
			// Files are keyed by their form-part names. The map stays empty rather than null when
			// neither file is given, and doPost handles both cases the same way.
			Map<String, File> files = new LinkedHashMap<String, File>();
			// The background image is checked first, so if both files are missing only the image
			// is reported.
			if (bgimage != null) {
				if (bgimage.exists()) {
					files.put("bgimg", bgimage);
				} else {
					result.setCode(ERROR_PARAMTER);
					result.setContent("群组背景" + bgimage.getName() + "不存在");
					return success;
				}
			}

			if (voice != null) {
				if (voice.exists()) {
					files.put("desvoice", voice);
				} else {
					result.setCode(ERROR_PARAMTER);
					result.setContent("群组语音介绍" + voice.getName() + "不存在");
					return success;
				}
			}

			String url = buildPostURL("/group/save");
			Map<String, Object> parm = info.toMap();
			fillSessionToMap(parm);
			success = mHttpExecutor.doPost(url, parm, files, result);
		}
		return success;
	}

	/**
	 * Sends the same request as create, to the same endpoint with the same parts; nothing here
	 * tells an update apart from a create.
	 */
	@Override
	public boolean update(VelremexGroup info, File bgimage, File voice, ResultObject result) {
		boolean success = false;
		if (info == null ) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("参数错误");
		} else {
			Map<String, File> files = new LinkedHashMap<String, File>();
			if (bgimage != null) {
				if (bgimage.exists()) {
					files.put("bgimg", bgimage);
				} else {
					result.setCode(ERROR_PARAMTER);
					result.setContent("群组背景" + bgimage.getName() + "不存在");
					return success;
				}
			}

			if (voice != null) {
				if (voice.exists()) {
					files.put("desvoice", voice);
				} else {
					result.setCode(ERROR_PARAMTER);
					result.setContent("群组语音介绍" + voice.getName() + "不存在");
					return success;
				}
			}

			String url = buildPostURL("/group/save");
			Map<String, Object> parm = info.toMap();
			fillSessionToMap(parm);
			success = mHttpExecutor.doPost(url, parm, files, result);
		}
		return success;
	}

	@Override
	public boolean getGroupProfile(String groupid, ResultObject result) {
		boolean success = false;
		if (StringUtils.isEmpty(groupid)) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("参数错误");
		} else {
			// The id goes into the path, and buildGetURL accepts it only when it is alphanumeric;
			// an id such as "a-b" throws ParameterErrorException out of this method.
			String url = buildGetURL("/group/get/" + groupid,withSessionParameterMap());
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}

	@Override
	public boolean queryGroupJourneyList(String groupname, ResultObject result) {
		boolean success = false;
		if (StringUtils.isEmpty(groupname)) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("参数错误");
		} else {
			// The argument is sent as the "groupname" query parameter, followed by the session id.
			Map<String,Object> param = CollectionUtils.toMap("groupname", groupname);
			fillSessionToMap(param);
			String url = buildGetURL("/journey/grouplist",param);
			success = mHttpExecutor.doGet(url, result);
		}
		return success;
	}

	@Override
	public boolean deleteGroupJourney(long journeyId, ResultObject result) {
		boolean success = false;
		// Zero is rejected here as well as negative ids.
		if (journeyId <= 0) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("参数错误");
		} else {
			String url = this.buildPostURL("/journey/delete/"+journeyId);
			success  = mHttpExecutor.doPost(url,withSessionParameterMap(), result);
		}
		return success;
	}

	@Override
	public boolean updateGroupJourney(Journey journey, File voice, ResultObject result) {
		boolean success = false;
		if (journey == null ) {
			result.setCode(ERROR_PARAMTER);
			result.setContent("参数错误");
		} else {
			Map<String, File> files = null;
			
			Map<String, Object> map = journey.toMap();
			fillSessionToMap(map);
			// Without a voice, files stays null, so the POST carries only the journey fields.
			if (voice != null ) {
				if (voice.exists()) {
					files = new LinkedHashMap<String, File>();
					files.put("desvoice", voice);
				} else { /* 如果指定了语音但是没有传进来 */
					result.setCode(ERROR_PARAMTER);
					result.setContent("行程语音描述" + voice.getName() + "不存在");
					return success;
				}
			}
			
			String url = buildPostURL("/journey/save");
			success = mHttpExecutor.doPost(url,map,files, result);
		}
		return success;
	}

}
