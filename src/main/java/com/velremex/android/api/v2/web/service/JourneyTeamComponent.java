/*
 * Owns the team service and team DAO and shares them with other components through two accessors.
 * syncTeamMemberInfo loads a journey's team total from cache, joined with the members stored under
 * the cached journey's group name, or from the server, which then writes the total and members
 * locally. deleteTeamMember and setTeamMemberRole work through the IM group operations. Deletion
 * first needs the journey in the local journey cache to learn its group name, and on success gives
 * the member the unknown role locally; a role change writes nothing locally. Each outcome reaches
 * the caller as a handler message, and the login username comes from IMAuthorizationData.
 */
package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyTeamTotal;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.RoleType;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.im.IMVelremexApi;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.local.JourneyDao;
import com.velremex.android.api.v2.web.local.JourneyTeamDao;
import com.velremex.android.api.v2.web.proxy.JourneyTeamService;

import java.util.List;

public final class JourneyTeamComponent extends AbstractComponent {
	final static String TAG = "TeamComponent";
	
	private JourneyTeamService mService = new JourneyTeamService();
	private JourneyTeamDao mTeamDao = JourneyTeamDao.defaultJourneyTeamDao();
	
	private static JourneyTeamComponent _instance = null;
	
	private JourneyTeamComponent(){
	}
	
	/**
	 * The instance is created on the first call, so the service and DAO below are the same objects
	 * for every caller.
	 */
	public static JourneyTeamComponent defaultComponent(){
		if (_instance == null) {
			_instance = new JourneyTeamComponent();
		}
		
		return _instance;
	}
	
	/**
	 * JourneyExpensesComponent fetches members with this service and stores them with the DAO
	 * below, so both components work on the same instances.
	 */
	public JourneyTeamService defaultJourneyTeamService(){
		return mService;
	}
	
	public JourneyTeamDao defaultJourneyTeamDao(){
		return mTeamDao;
	}
	
	/**
	 * 根据旅程id同步群信息
	 * @param journeyId 旅程id
	 * @param handler
	 */
	public void syncTeamMemberInfo(final long journeyId,VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		if (journeyId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		CacheSyncTask task = new CacheSyncTask(handler, true) {
			
			@Override
			public void onQueryCache() {
				JourneyTeamDao dao = mTeamDao;
				JourneyDao jDao = JourneyComponent.defaultComponent().defaultJourneyCache();
				String uname = IMAuthorizationData.getUsername();
				// A cache hit needs both the team total and the journey cached for the current
				// username. The journey's group name selects the members, which are attached to
				// the total before it is sent as the message object.
				Journey journey = jDao.queryJourney(uname, String.valueOf(journeyId));
				JourneyTeamTotal bean = dao.queryJourneyTeamTotal(journeyId);
				if (bean == null || journey == null) {
					ResultObject result = mResultObject.clone();
					result.setContent("查询失败");
					sendMessage(IMessageDefine.MSG_TEAM_TOTAL_QUERY_FAILED, result);
				}else {
					List<VelremexGroupMember> list = dao.queryJourneyMember(journey.getGroupname());
					bean.setMembers(list);
					notifyDialogDismiss();
					sendMessage(IMessageDefine.MSG_TEAM_TOTAL_QUERY_SUCCEED, bean);
				}
			}

			@Override
			public void onQueryService(ResultObject result) {
				JourneyTeamService service = mService;
				JourneyTeamDao dao = mTeamDao;
				String uname = IMAuthorizationData.getUsername();
				JourneyTeamTotal bean = service.queryJourneyTeamTotal(journeyId,result);
				if (bean != null) {
					// When the reply has no journey id, the requested id is filled in, so the
					// total sent to listeners and the one stored both carry it.
					if (bean.getJnyid() == null) {
						bean.setJnyid(journeyId);
					}
					// Listeners get MSG_TEAM_TOTAL_QUERY_SUCCEED before the team total and members are written locally.
					notifyDialogDismiss();
					sendMessage(IMessageDefine.MSG_TEAM_TOTAL_QUERY_SUCCEED, bean);
					dao.updateJourneyTeamTotal(bean);
					// Members are stored under the current username and this journeyId, whatever
					// list the server returned.
					dao.saveVelremexGroupMember(uname,journeyId, bean.getMembers());
				}else {
					sendMessage(IMessageDefine.MSG_TEAM_TOTAL_QUERY_FAILED, result);
				}
			}
			
		};
		
		SyncTaskExecutor.executeTask(task);
	}
	
	/**
	 * 删除群成员
	 * @param journeyId 旅程Id
	 * @param member 删除对象
	 * @param handler
	 */
	public void deleteTeamMember(final long journeyId,final String member,VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		if (journeyId <= 0 || StringUtils.isEmpty(member)) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				JourneyTeamDao tDao = mTeamDao;
				JourneyDao jDao = JourneyComponent.defaultComponent().defaultJourneyCache();
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();
				String uname = IMAuthorizationData.getUsername();
				// The group name comes only from the locally cached journey. If that journey is
				// not cached, no IM call is made and MSG_TEAM_MEMBER_DELETE_FAILED is sent with code -1.
				Journey journey = jDao.queryJourney(uname, String.valueOf(journeyId));
				String groupname = null;
				if (journey != null) {
					groupname = journey.getGroupname();
				}
				if (im !=null && groupname != null) {
					// The IM group id is the cached journey's id as a string, and the group name
					// comes from the same journey.
					boolean noerror = im.getGroupOperations().delete(journey.getId().toString(), groupname, member);
					if (noerror) {
						// The member's local row is kept, but its role becomes the RoleType.UNKOWN
						// code. If no local row exists, nothing is written and success is still
						// sent.
						VelremexGroupMember user = tDao.queryGroupMember(member, groupname);
						if (user != null) {
							user.setRole(RoleType.UNKOWN.getCode());
							tDao.saveOrUpdateGroupMember(user);
						}
						sendMessage(IMessageDefine.MSG_TEAM_MEMBER_DELETE_SUCCEED);
					}else {
						// Here the code stays as cloned, while the branch below sets -1 for the
						// missing IM connection or missing cached journey.
						result.setContent("删除成员失败");
						sendMessage(IMessageDefine.MSG_TEAM_MEMBER_DELETE_FAILED, result);
					}
				}else {
					result.setCode(-1);
					result.setContent("删除成员失败");
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_DELETE_FAILED, result);
				}
			}
		};
		
		SyncTaskExecutor.executeTask(task);
	}
	
	/**
	 * 根据团员id修改团员的权限
	 * @param journeyId 旅程id
	 * @param member 团员id
	 * @param role 需要修改的权限
	 * @param handler
	 */
	public void setTeamMemberRole(final long journeyId,final String member, final int role, VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		// Roles 0 to 15 inclusive are accepted, so -1 or 16 is rejected before any task is queued.
		// member is not checked here.
		if (journeyId <= 0 || role < 0 || role > 15) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				IMVelremexApi im = IMServiceFactory.defaultSevice().defaultIM();
				// Without an IM connection, MSG_TEAM_MEMBER_UPDATE_ROLE_FAILED is sent with the cloned result's code.
				if (im == null) {
					result.setContent("修改角色失败");
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_UPDATE_ROLE_FAILED, result);
					return;
				}
				// Only a value that createRole maps to CAPTAIN goes through exchangeOwner. Every
				// other value is passed to grantRole as its decimal string; for example, a role of
				// 3 that does not map to CAPTAIN becomes grantRole("42", member, "3") for journey
				// 42.
				RoleType newRole = RoleType.createRole(role);
				boolean noerror = false;
				if (newRole == RoleType.CAPTAIN) {
					// Unlike deletion, the group id here is the requested journeyId, so no cached
					// journey is needed.
					noerror = im.getGroupOperations().exchangeOwner(String.valueOf(journeyId), member);
				}else {
					noerror = im.getGroupOperations().grantRole(String.valueOf(journeyId), member, String.valueOf(role));
				}
				// The stored member rows are not changed on either branch.
				if (noerror) {
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_UPDATE_ROLE_SUCCEED);
				}else {
					result.setContent("修改角色失败");
					sendMessage(IMessageDefine.MSG_TEAM_MEMBER_UPDATE_ROLE_FAILED,result);
				}
			}
		};
		
		SyncTaskExecutor.executeTask(task);
	}

	@Override
	public void unInitialize() {
		
	}

}
