/*
 * Runs group operations (create, list, detail, search, recommend, join, invite, quit or dissolve,
 * and member and admin changes) as background tasks on AsyncTaskExecutor. Every public method
 * except queryGroups's cached path wraps one IMGroupWebApi or FileApi call in an AsyncNetworkTask,
 * whose dispose reports through the caller's BaseHandler: a success code with any returned data,
 * or a failure code with the ResultObject the api call filled. Some outcomes are mirrored into the
 * local store through GroupDao: created or accepted groups are refetched and saved, quit or
 * dissolved groups are deleted, and my-group lists are saved. queryGroups is the only method that
 * reads GroupDao and drives the handler on the calling thread before any network work.
 */
package com.velremex.component;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.config.IMessageDefine;
import com.velremex.db.GroupDao;
import com.velremex.web.FileApi;
import com.velremex.web.IMGroupWebApi;

import java.io.File;
import java.util.List;

/**
 * 群组模块组件
 */
public class GroupComponent extends AbstractComponent{

	/**
	 * Single shared instance, created lazily by defaultComponent; the private constructor makes
	 * that method the only way to get one.
	 */
	private static GroupComponent _instance;
	private GroupComponent(){}
	
	public static GroupComponent defaultComponent(){
		// The first call builds the instance and later calls return that same object, so every
		// caller shares one component.
		if(_instance==null){
			_instance = new GroupComponent();
		}
		return _instance;
	}
	
	/**
	 * 建群
	 * @param account 用户账号
	 * @param group 群组对象
	 * @param iconFile 群头像
	 * @param handler 异步任务完成回调
	 */
	public void saveGroup(final int account, final VelremexGroup group, final File iconFile, BaseHandler handler){
		// The network call runs off the calling thread and reports through the handler with a
		// success code, and a failure code one higher carrying result, here MSG_CREATE_GROUP_SUCCEED and MSG_CREATE_GROUP_FAILED.
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// result is filled by the api call and is only forwarded to the handler on
				// failure.
				boolean succ = IMGroupWebApi.defaultApi().saveGroup(account, group, iconFile, result);
				if(succ){
					// After the success message, queryGroupDetail runs as a further task with
					// save=true and no handler, so the server's copy of the new group is fetched
					// and written through GroupDao.saveOrUpdateGroup; group.getGroupname() is
					// passed as the group id.
					sendMessage(IMessageDefine.MSG_CREATE_GROUP_SUCCEED);
					// 操作成功后要更新群组信息
					queryGroupDetail(group.getGroupname(), true, null);
				}else{
					sendMessage(IMessageDefine.MSG_CREATE_GROUP_FAILED, result);
				}
			}		
		});
	}
	
	/**
	 * 查询用户加入的群组
	 * @param syncData 是否从服务器同步数据
	 * @param handler 异步任务完成后回调
	 */
	public void queryGroups(final int account, final boolean myGroup, final boolean syncData, BaseHandler handler){
		// 如果是查询我的群组直接查询db展示（区别于搜索）
		if(myGroup){
			// With myGroup set, the stored list is read on the calling thread before any task
			// starts. Example: with 3 groups stored, the handler gets one immediate
			// MSG_QUERY_GROUP_SUCCEED with those 3 and the progress dialog hidden; with none
			// stored, the dialog is shown while the fetch runs.
			List<VelremexGroup> groups = GroupDao.defaultDao().queryGroups();
			if(groups!=null&&!groups.isEmpty()){
				handler.showProgressDialog(false);
				handler.sendMessage(IMessageDefine.MSG_QUERY_GROUP_SUCCEED, groups);
			}else{
				handler.showProgressDialog(true);
			}
			// Without syncData the cached read is the whole answer, even when it was empty; with
			// myGroup false this flag is never checked and the network query always runs.
			if(!syncData){
				return;
			}
		}
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				List<VelremexGroup> groups = IMGroupWebApi.defaultApi().queryGroups(account, result);
				if(groups!=null){
					// For a my-group query with syncData, the handler can get
					// MSG_QUERY_GROUP_SUCCEED twice, first with the cached list and then with this
					// fresh one.
					sendMessage(IMessageDefine.MSG_QUERY_GROUP_SUCCEED, groups);
					// 如果是针对《我的群组》查询要保存到db去
					if(myGroup){
						// Only my-group queries are written back, after the message is sent; other
						// queries leave the store untouched.
						GroupDao.defaultDao().saveGroups(groups);
					}
				}else{
					sendMessage(IMessageDefine.MSG_QUERY_GROUP_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * 查询某个群组的详细信息
	 * 
	 * @param save 是否保存到本地
	 * @param handler 异步任务完成后回调
	 */
	public void queryGroupDetail(final int groupid, final boolean save, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				VelremexGroup group = IMGroupWebApi.defaultApi().queryGroupDetail(groupid, result);
				if(group!=null){
					// The message goes out before the optional save, so a handler that reads
					// GroupDao straight away may not see this group yet.
					sendMessage(IMessageDefine.MSG_QUERY_GROUP_DETAIL_SUCCEED,group);
					// 保存到本地
					if(save){
						GroupDao.defaultDao().saveOrUpdateGroup(group);
					}
				}else{
					sendMessage(IMessageDefine.MSG_QUERY_GROUP_DETAIL_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * 申请加入群组
	 * @param groupid
	 * @param handler
	 */
	public void applyJoin(final int groupid,  BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// No local state changes here; the handler only learns whether the request
				// succeeded.
				boolean succ = IMGroupWebApi.defaultApi().applyJoinGroup(groupid, result);
				if(succ){
					sendMessage(IMessageDefine.MSG_APPLY_JOIN_GROUP_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_APPLY_JOIN_GROUP_FAILED,result);
				}
			}
		});
	}
	
	public void uploadGroupIcon(final VelremexGroup group, final File file, BaseHandler handler){
		
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Uses FileApi instead of IMGroupWebApi; unlike most success cases, the filled
				// result also travels with the success message.
				boolean succ = FileApi.defaultApi().uploadGroupIcon(group, file, result);
				if (succ) {
					sendMessage(IMessageDefine.MSG_UPLOAD_GROUP_ICON_SUCCEED, result);
					// The group object passed in is the one saved locally, not a copy fetched back
					// from the server.
					GroupDao.defaultDao().saveOrUpdateGroup(group);
				} else {
					sendMessage(IMessageDefine.MSG_UPLOAD_GROUP_ICON_FAILED, result);
				}
			}
		});
	}
	
	/**
	 * 邀请人进入群组
	 * @param groupid
	 * @param users
	 * @param handler
	 */
	public void inviteFriendJoinGroup(final int groupid, final List<Integer> users,  BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Uses the same success and failure codes as inviteGroupJoinGroup, so a handler
				// shared by both cannot tell which invitation finished.
				boolean succ = IMGroupWebApi.defaultApi().inviteFriendlyJoinGroup(groupid, users, result);
				if(succ){
					sendMessage(IMessageDefine.MSG_INVITE_JOIN_GROUP_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_INVITE_JOIN_GROUP_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * 邀请其他的群组进入群组
	 * @param groupid 群组编号
	 * @param users 被邀请的群组
	 * @param handler 异步任务完成后回调
	 */
	public void inviteGroupJoinGroup(final int groupid, final List<Integer> users, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean succ = IMGroupWebApi.defaultApi().inviteGroupJoinGroup(groupid, users, result);
				if(succ){
					sendMessage(IMessageDefine.MSG_INVITE_JOIN_GROUP_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_INVITE_JOIN_GROUP_FAILED, result);
				}
			}		
		});
	}
	
	public void dissolveOrQuitGroup(final int groupname, final int type, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean succ = false;
				// type 1 dissolves and every other value quits, so type 0 and type 2 both take the
				// quit path.
				if(type==1){
					succ = IMGroupWebApi.defaultApi().dissolveGroup(groupname, result);
				}else{
					succ = IMGroupWebApi.defaultApi().quitGroup(groupname, result);
				}
				if(succ){
					if(type==1) sendMessage(IMessageDefine.MSG_DISSOLVE_GROUP_SUCCEED);
					else sendMessage(IMessageDefine.MSG_QUIT_GROUP_SUCCEED);
					// Either kind of success removes the group's local row by the same int id; on
					// failure the row stays.
					GroupDao.defaultDao().deleteGroup(groupname);
				}else{
					if(type==1) sendMessage(IMessageDefine.MSG_DISSOLVE_GROUP_FAILED, result);
					else sendMessage(IMessageDefine.MSG_QUIT_GROUP_FAILED, result);
				}
			}
		});
	}
	
	public void modifyNicknameInGroup(final int groupname, final int account, final String nickname, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Reuses the member-modification codes and updates nothing locally, so a shown
				// member list needs a fresh queryGroupMembers.
				boolean succ = IMGroupWebApi.defaultApi().modifyNicknameInGroup(groupname, account, nickname, result);
				if(succ){
					sendMessage(IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_MODIFY_GROUP_MEMBERS_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * 授予或收回管理员权限
	 * @param groupid
	 * @param role 1表示授予 2表示收回
	 */
	public void addPermission(final int groupid, final int account, final int role, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean succ = false;
				// A role other than 1 or 2 calls no api, so succ stays false and MSG_PERMISSION_GROUP_FAILED is sent
				// with a result no call has filled.
				if(role==1){
					succ = IMGroupWebApi.defaultApi().grantAdminPermission(groupid, account, result);
				}else if(role==2){
					succ = IMGroupWebApi.defaultApi().regainAdminPermission(groupid, account, result);
				}
				if(succ){
					sendMessage(IMessageDefine.MSG_PERMISSION_GROUP_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_PERMISSION_GROUP_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * Removes a member on the server only; no GroupDao call follows on either outcome.
	 */
	public void deleteMember(final int groupid, final int account, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean succ = IMGroupWebApi.defaultApi().deleteMember(groupid, account, result);
				if(succ){
					sendMessage(IMessageDefine.MSG_DELETE_GROUP_MEMBERS_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_DELETE_GROUP_MEMBERS_FAILED,result);
				}
			}
		});
	}
	public void queryGroupMembers(final int groupid, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Member lists are never cached; each call goes to the server, and null from the
				// api means failure.
				List<VelremexGroupMember> members = IMGroupWebApi.defaultApi().queryGroupMembers(groupid, result);
				if(members!=null){
					sendMessage(IMessageDefine.MSG_QUERY_GROUP_MEMBERS_SUCCEED, members);
				}else{
					sendMessage(IMessageDefine.MSG_QUERY_GROUP_MEMBERS_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * 查询建议群组
	 * @param handler
	 */
	public void recommandGroups(BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// Recommended groups are handed to the handler as fetched and are not stored
				// locally.
				List<VelremexGroup> groups = IMGroupWebApi.defaultApi().recommandGroups(result);
				if(groups!=null){
					sendMessage(IMessageDefine.MSG_RECOMMAND_GROUP_SUCCEED, groups);
				}else{
					sendMessage(IMessageDefine.MSG_RECOMMAND_GROUP_FAILED, result);
				}
			}
		});
	}
	
	/**
	 * 搜索群组
	 * @param groupName
	 * @param num 页码
	 * @param handler
	 */
	public void searchGroups(final String groupName, final int num, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				// num is passed straight through as the page number; a null PageInfo is treated as
				// failure.
				PageInfo<VelremexGroup> pinfo = IMGroupWebApi.defaultApi().searchGroups(groupName, num, result);
				if(pinfo!=null){
					sendMessage(IMessageDefine.MSG_SEARCH_GROUP_SUCCEED, pinfo);
				}else{
					sendMessage(IMessageDefine.MSG_SEARCH_GROUP_FAILED,result);
				}
			}
		});
	}
	
	/**
	 * 同意或者拒绝用户进入群组验证
	 * 
	 * @param username 群成员
	 * @param groupid 群组编号
	 * @param status 1表示同意 其他表示拒绝
	 * @param handler 用户重写异步任务完成回调
	 */
	public void doJoinGroup(final int username,final int groupid, final int status, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean noerror=false;
				// Any status other than 1 refuses, and both branches report with the same
				// MSG_DO_JOIN_GROUP codes, so the handler has to remember which it asked for.
				if(status==1){
					noerror = IMGroupWebApi.defaultApi().agreeApplyJoinGroup(username, groupid, result);
				}else{
					noerror = IMGroupWebApi.defaultApi().refuseApplyJoinGroup(username, groupid, result);
				}
				if(noerror){
					sendMessage(IMessageDefine.MSG_DO_JOIN_GROUP_SUCCEED);
				}else{
					sendMessage(IMessageDefine.MSG_DO_JOIN_GROUP_FAILED,result);
				}
			}		
		});
	}
	
	/**
	 * 同意或者拒绝用户邀请进入群组
	 * @param msgId
	 * @param groupid
	 * @param status
	 * @param handler
	 */
	public void doInviteJoinGroup(final int msgId, final int groupid, final int status, BaseHandler handler){
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				boolean noerror=false;
				if(status==1){
					// The api takes groupid before msgId, the reverse of this method's parameter
					// order.
					noerror = IMGroupWebApi.defaultApi().agreeInviteGroup(groupid, msgId, result);
				}else{
					noerror = IMGroupWebApi.defaultApi().refuseInviteGroup(groupid, msgId, result);
				}
				if(noerror){
					sendMessage(IMessageDefine.MSG_DO_INVITE_GROUP_SUCCEED);
					// Only accepting refreshes the group: its details are then fetched in another
					// task with save=true and no handler, so the joined group lands in GroupDao;
					// refusing stores nothing.
					if(status==1){
						// 同意后拉取并保存群组详情
						queryGroupDetail(groupid, true, null);
					}
				}else{
					sendMessage(IMessageDefine.MSG_DO_INVITE_GROUP_FAILED,result);
				}
			}		
		});
	}
}
