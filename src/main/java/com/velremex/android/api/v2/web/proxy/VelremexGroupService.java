package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.impl.http.GroupProfileConveter;
import com.velremex.android.api.impl.http.JourneyPageListConveter;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.GroupWebApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.io.File;

public final class VelremexGroupService extends AbstractService {
	
	final static String TAG = "VelremexGroupComponent";
	
	public VelremexGroupService() {
		super();
	}
	
	/**
	 * 创建旅行团
	 * @param velremexGroup	旅行团信息
	 * @param bgimage		背景图
	 * @param voice			语音
	 * @param result		http请求结果，如果null，将忽略
	 * @return 返回TotooleGroup
	 */
	public VelremexGroup create(VelremexGroup velremexGroup, File bgimage, File voice, ResultObject result) {
		// On bad input, "参数错误" is written only if result exists. A null result always returns null
		// with no request.
		if(velremexGroup == null || result == null) {
			if(result != null) {
				result.setContent("参数错误");
			}
			
			return null;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			// A missing web API is reported through result's content. The code is not set here.
			result.setContent("Web API 为空");
			return null;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.create(velremexGroup, bgimage, voice, result);
		// On STATUS_OK a new VelremexGroup is parsed from the reply. The velremexGroup argument is
		// not updated.
		if(result.getCode() == BaseApi.STATUS_OK) {
			return GroupProfileConveter.parser(result.getContent());
		}
		
		return null;
	}
	
	/**
	 * 修改旅行团信息
	 * @param velremexGroup	旅行团信息
	 * @param bgimage		背景图
	 * @param voice			语音
	 * @param result		http请求结果，如果null，将忽略
	 * @return 修改结果
	 */
	public boolean update(VelremexGroup velremexGroup, File bgimage, File voice, ResultObject result) {
		if(velremexGroup == null || result == null) {
			if(result != null) {
				result.setContent("参数错误");
			}
			
			return false;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			result.setContent("Web API 为空");
			return false;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.update(velremexGroup, bgimage, voice, result);
		if(result.getCode() == BaseApi.STATUS_OK) {
			// On success the reply is parsed back into the velremexGroup argument, so the caller's
			// object is refreshed in place.
			GroupProfileConveter.parser(result.getContent(), velremexGroup);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 查询旅行团信息
	 * @param groupname 团ID
	 * @param result	http请求结果，如果null，将忽略
	 * @return VelremexGroup  返回TotooleGroup实例,错误返回null
	 */
	public VelremexGroup queryVelremexGroup(String groupname, ResultObject result) {
		// An empty groupname or a null result returns null with no request.
		if(StringUtils.isEmpty(groupname) || result == null) {
			if(result != null) {
				result.setContent("参数错误");
			}
			
			return null;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			result.setContent("Web API 为空");
			return null;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.getGroupProfile(groupname, result);
		if(result.getCode() == BaseApi.STATUS_OK) {
			return GroupProfileConveter.parser(result.getContent());
		}
		
		return null;
	}
	
	/**
	 * 查询旅行团信息
	 * @param groupname 团ID
	 * @param velremexGroup	存储查询结果
	 * @param result	http请求结果，如果null，将忽略
	 * @return boolean  true查询成功，否则 false
	 */
	public boolean queryVelremexGroup(String groupname, VelremexGroup velremexGroup, ResultObject result) {
		// If velremexGroup, groupname or result is missing, this returns false. The message is
		// written only when result exists.
		if(velremexGroup == null || StringUtils.isEmpty(groupname) || result == null) {
			if(result != null) {
				result.setContent("参数错误");
			}
			
			return false;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			result.setContent("Web API 为空");
			return false;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.getGroupProfile(groupname, result);
		if(result.getCode() == BaseApi.STATUS_OK) {
			// The profile is written into the caller's velremexGroup instead of a new object.
			GroupProfileConveter.parser(result.getContent(), velremexGroup);
			return true;
		}
		
		return false;
	}
	
	/**
	 * 查询旅行团下的所有旅程
	 * @param groupname	团ID
	 * @param result	http请求结果，如果null，将忽略
	 * @return JourneyPageList 旅程分页列表
	 */
	public JourneyPageList queryGroupActivityList(String groupname, ResultObject result){
		// An empty groupname or a null result returns null with no request.
		if(StringUtils.isEmpty(groupname) || result == null) {
			if(result != null) {
				result.setContent("参数错误");
			}
			
			return null;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			result.setContent("Web API 为空");
			return null;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.queryGroupJourneyList(groupname, result);
		if(result.getCode() == BaseApi.STATUS_OK) {
			return JourneyPageListConveter.parser(result.getContent());
		}
		
		return null;
	}
	
	/**
	 * 删除旅程
	 * @param activityItem	要删除的旅程
	 * @param result	http请求结果
	 * @return boolean  true成功，否则 false
	 */
	public boolean deleteGroupActivityItem(Journey activityItem, ResultObject result) {
		// Unlike the methods above, result is used without a null check, so it must not be null. A
		// journey without an id is rejected.
		if(activityItem == null || activityItem.getId() == null) {
			result.setContent("参数错误");
			
			return false;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			result.setContent("Web API 为空");
			return false;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.deleteGroupJourney(activityItem.getId(), result);
		if(result.getCode() == BaseApi.STATUS_OK) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * 修改或者保存旅行团下的旅程
	 * @param activityItem	 受影响的旅程
	 * @param voice	语音
	 * @param result	http请求结果
	 * @return boolean  true成功，否则 false
	 */
	public boolean updateGroupActivityItem(Journey activityItem, File voice, ResultObject result) {
		// The journey must already have an id, even for a save. result must not be null here
		// either.
		if(activityItem == null || activityItem.getId() == null) {
			result.setContent("参数错误");
			
			return false;
		}
		
		final VelremexWebApi webApi = mWebApi;
		if(webApi == null) {
			result.setContent("Web API 为空");
			return false;
		}
		
		final GroupWebApi api = webApi.getGroupWebApi();
		api.updateGroupJourney(activityItem, voice, result);
		// Success means only that the code is 0. The reply is not parsed back into activityItem.
		if(result.getCode() == BaseApi.STATUS_OK) {
			return true;
		}
		
		return false;
	}

	@Override
	public void unInitialize() {
		// 释放资源
	}
}
