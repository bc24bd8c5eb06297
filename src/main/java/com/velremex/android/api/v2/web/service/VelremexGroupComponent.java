/*
 * Wraps a VelremexGroupService in a lazily created single instance and turns its group and
 * group-activity calls into handler messages. Each async method checks the handler and its
 * arguments on the caller's thread, then queues a task that calls the service and answers with a
 * success or failure message. Group detail queries reach the service through the private boolean
 * queryGroupDetail helper, except the name-based one, which asks the service for a new group
 * object. On success the group is stamped with the logged-in username as owner and stored through
 * IMGroupsDao. Activity list, delete and update calls only talk to the service and never touch
 * IMGroupsDao.
 */
package com.velremex.android.api.v2.web.service;

import android.text.TextUtils;
import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.proxy.VelremexGroupService;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.io.File;

/**
 * Wraps VelremexGroupService. Each async method checks its arguments, runs the work through
 * SyncTaskExecutor and answers with a success/failure code pair (MSG_GROUP_QUERY_DETAIL_SUCCEED/MSG_GROUP_QUERY_DETAIL_FAILED, MSG_GROUP_RELOAD_SUCCEED/MSG_GROUP_RELOAD_FAILED, MSG_GROUP_ACTIVITY_ITEM_QUERY_SUCCEED/MSG_GROUP_ACTIVITY_ITEM_QUERY_FAILED,
 * MSG_GROUP_ACTIVITY_ITEM_DELETE_SUCCEED/MSG_GROUP_ACTIVITY_ITEM_DELETE_FAILED, MSG_GROUP_ACTIVITY_ITEM_UPDATE_SUCCEED/MSG_GROUP_ACTIVITY_ITEM_UPDATE_FAILED).
 */
public final class VelremexGroupComponent extends AbstractComponent{
	
	static final String TAG = "VelremexGroupComponent";
	
	/**
	 * Created once in the private constructor and used by every task of this instance.
	 */
	private VelremexGroupService mService;
	
	private static VelremexGroupComponent _instance;
	
	private VelremexGroupComponent(){
		mService = new VelremexGroupService();
	}
	
	/**
	 * Created on the first call; later calls return the same instance and service.
	 */
	public static VelremexGroupComponent defaultCompnent(){
		if(_instance == null){
			_instance = new VelremexGroupComponent();
		}
		return _instance;
	}
	
	/**
	 * 根据名称获取组对象信息
	 * @param groupname
	 * @param handler
	 */
	public void queryGroupDetail(final String groupname, VelremexHandler handler) {
    	if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	
    	if(StringUtils.isEmpty(groupname)){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
    	
    	SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				// The argument may be a full group JID; only the name part from JIDUtils.getName
				// is sent to the service.
				String groupid = JIDUtils.getName(groupname);
				
				// This service overload returns a new group object, or null on failure with the
				// reason left in result.
				VelremexGroup velremexGroup = mService.queryVelremexGroup(groupid, result);
				if (velremexGroup != null) {
					velremexGroup.setOwner(uname);
					// 存入数据库
					IMGroupsDao.defaultGroupsDao().updateVelremexGroup(velremexGroup);
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED, velremexGroup);
				} else {
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED, result);
				}
			}
		});
    }
	
	/**
	 * 查询组详情
	 * @param group
	 * @param handler
	 */
	public void queryGroupDetail(final VelremexGroup group, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		if (group == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				
				// The helper fills the caller's group object in place, so that same object is
				// stored and sent on success.
				boolean success = queryGroupDetail(group, result);
				
				if (success) {
					IMGroupsDao.defaultGroupsDao().updateVelremexGroup(group);
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED, group);
				} else {
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED, result);
				}
			}
		});
	}
	
	/**
	 * 刷新群组信息(详情和成员信息)
	 * @param group
	 * @param handler
	 */
	public void reloadVelremexGroup(final VelremexGroup group, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		if (group == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				// When this returns null the member query is skipped and counts as failed.
				IMVelremexApi softimapi = IMServiceFactory.defaultSevice().defaultIMWithoutCheck();
				
				// Only the detail query writes into result; the member query only updates group. A
				// MSG_GROUP_RELOAD_FAILED reply therefore carries the detail query's failure
				// details.
				boolean detailsuc = queryGroupDetail(group, result);
				boolean membersuc = false;
				if (softimapi != null) {
					membersuc = softimapi.getGroupOperations().queryGroupMembers(group);
				}
				// Either query succeeding is enough to store the group and report MSG_GROUP_RELOAD_SUCCEED; only when
				// both fail is MSG_GROUP_RELOAD_FAILED sent.
				if (detailsuc || membersuc) {
					IMGroupsDao.defaultGroupsDao().updateVelremexGroup(group);
					sendMessage(IMessageDefine.MSG_GROUP_RELOAD_SUCCEED, group);
				} else {
					sendMessage(IMessageDefine.MSG_GROUP_RELOAD_FAILED, result);
				}
			}
		});
	}
	
	public void queryGroupDetail(final VelremexGroup group, boolean background, VelremexHandler handler){
		if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	
    	if(group == null || StringUtils.isEmpty(group.getName())){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
    	
    	// A background query shows no progress dialog; a foreground one does.
    	if(background){
    		handler.showProgressDialog(false);
    	}else{
    		handler.showProgressDialog(true);
    	}
    	
    	group.setLoading(true);
		
    	// Both the cache step and the service step send a reply, so the handler may see two
    	// MSG_GROUP_QUERY_DETAIL_SUCCEED or MSG_GROUP_QUERY_DETAIL_FAILED messages for the same
    	// group.
    	SyncTaskExecutor.executeTask(new CacheSyncTask(handler, true) {
			
			@Override
			public void onQueryCache() {
				String username = IMAuthorizationData.getLoginInfo().getUsername();
				// The cached row is looked up by the group's name together with the logged-in
				// username.
				VelremexGroup cacheGroup = IMGroupsDao.defaultGroupsDao().queryGroup(group.getName(), username);
				// A cached group without a natural name counts as not loaded, so the caller's own
				// group goes out with MSG_GROUP_QUERY_DETAIL_FAILED. The service query can still send MSG_GROUP_QUERY_DETAIL_SUCCEED afterwards.
				if (!TextUtils.isEmpty(cacheGroup.getNaturalname())) {
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED, cacheGroup);
				}else{
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED, group);
				}
				
			}
			
			@Override
			public void onQueryService(ResultObject result) {
				boolean success = queryGroupDetail(group, result);
				if(success){
					IMGroupsDao.defaultGroupsDao().updateVelremexGroup(group);
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_SUCCEED, group);
				}else{
					sendMessage(IMessageDefine.MSG_GROUP_QUERY_DETAIL_FAILED, result);
				}
			}
		});
	}
	
	/**
	 * Runs on the calling thread with its own copy of mResultObject, so failure details are
	 * dropped and only the true or false outcome is returned. Unlike the async overloads it does
	 * not store the group.
	 */
	public boolean queryGroupDetail(VelremexGroup group) {
		return queryGroupDetail(group, mResultObject.clone());
	}

	/**
	 * A null group returns false without calling the service. Otherwise the group name is cut down
	 * with JIDUtils.getName and the service fills group and result. The owner is set to the
	 * logged-in username only when the service reports success.
	 */
	private boolean queryGroupDetail(VelremexGroup group, ResultObject result) {
		boolean reuslt = false;

		if (group != null) {
			String uname = IMAuthorizationData.getLoginInfo().getUsername();

			String groupid = JIDUtils.getName(group.getName());

			reuslt = mService.queryVelremexGroup(groupid, group, result);

			if (reuslt) {
				group.setOwner(uname);
			}
		}

		return reuslt;
	}
	
	/**
	 * 查询群动态列表
	 * @param group
	 * @param handler
	 */
	public void queryGroupActivityList(final VelremexGroup group, VelremexHandler handler) {
		if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	
    	if(group == null || StringUtils.isEmpty(group.getName())){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
    	
    	SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				// Only the name part of the group JID is sent to the service.
				String groupname = JIDUtils.getName(group.getName());
				JourneyPageList journeyPageList = mService.queryGroupActivityList(groupname, result);
				if (journeyPageList != null) {
					if (journeyPageList != null) {
						// The group's activity list is replaced by the page's items. The success
						// message carries no object, so the handler reads them from the group.
						group.setGroupActivites(journeyPageList.getDatas());
					}
					sendMessage(IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_QUERY_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_QUERY_FAILED, result);
				}
			}
		});
	}
	
	public void deleteGroupActivityItem(final Journey journey, VelremexHandler handler) {
		if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	
    	if(journey == null){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
    	
    	SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				
				// Nothing local changes here. The success message carries no object, and a failure
				// carries result.
				boolean success = mService.deleteGroupActivityItem(journey, result);
				
				if(success == true){
					sendMessage(IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_DELETE_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_DELETE_FAILED, result);
				}
			}
		});
	}
	
	public void updateGroupActivityItem(final Journey journey, final File voice, VelremexHandler handler) {
		if(handler == null){
    		Log.e(TAG, "VelremexHandler is null");
    		return;
    	}
    	
    	if(journey == null){
    		handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
    		return;
    	}
    	
    	SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				
				// voice is not checked here and goes to the service as given.
				boolean success = mService.updateGroupActivityItem(journey, voice, result);
				
				if(success == true){
					// Success hands back the same journey object that was passed in.
					sendMessage(IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_UPDATE_SUCCEED, journey);
				}else{
					sendMessage(IMessageDefine.MSG_GROUP_ACTIVITY_ITEM_UPDATE_FAILED, result);
				}
			}
		});
	}
	
	@Override
	public void unInitialize() {
		
	}
	
}
