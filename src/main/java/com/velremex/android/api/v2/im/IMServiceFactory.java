/*
 * Wraps the IM operations behind a single, lazily created instance. Most methods first fetch the
 * current IMVelremexApi, mostly from IMAuthorizationProxy and in a few cases from
 * VelremexServiceImpl. When no API is available, a method either reports a failure code to the
 * handler or returns quietly. Server calls run inside NormalSyncTask or NetworkSyncTask bodies
 * submitted to SyncTaskExecutor, and the result reaches the caller's VelremexHandler as an
 * IMDefine message code. The group and friend refreshes also prune local DAO rows that the server
 * no longer lists.
 */
package com.velremex.android.api.v2.im;

import com.velremex.android.api.Friendly;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.handler.SubscriptionHandler;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.im.local.IMMessageDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.NormalSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.xmpp.XMPPNotice;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.util.JIDUtils;
import com.velremex.android.common.VelremexServiceImpl;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 消息服务器工厂类。
 */
public final class IMServiceFactory {
	
	final static String TAG = "IMServiceFactory";
	
	private IMServiceFactory()
	{
		
	}
	
	/**
	 * 获取默认IM实例对象
	 * @return
	 */
	public IMVelremexApi defaultIM() {
		// Returns the API only when its manager reports connected; authentication is not checked
		// here, so a connected but unauthenticated session is still returned.
		IMVelremexApi imapi = IMAuthorizationProxy.getAuthorizationProxy();
		ImManager manager = (imapi != null) ? imapi.getImManager() : null;
		return (manager != null && manager.isConnected()) ? imapi : null;
	}
	
	/**
	 * Returns whatever the proxy holds, even while disconnected, so callers must handle a null or
	 * offline instance themselves.
	 */
	public IMVelremexApi defaultIMWithoutCheck()
	{
		return IMAuthorizationProxy.getAuthorizationProxy();
	}
	
	final ResultObject mResultObject = new ResultObject();

	/**
	 * <p>发送关注请求</p>
	 * @param groupname 关注的群组名称
	 * @return true:发送成功，false:发送失败
	 */
	public boolean applyAttention(String groupname) {
		IMVelremexApi imapi = IMAuthorizationProxy.getAuthorizationProxy();
		boolean _result = false;
		// An empty group name returns false without building or sending anything.
		if (!StringUtils.isEmpty(groupname)) {
			GroupApplyIQ attentionapply = new GroupApplyIQ();
			attentionapply.setGroupid(groupname);
			attentionapply.setState("4");
			// With no API the result stays false, so the caller cannot tell a missing session from
			// a failed send.
			_result = imapi != null ? imapi.getImManager().getUser().sendVelremexInfo(attentionapply) : false;
		}
		return _result;
	}
	
	/**
	 * 申请加入行程
	 * @param groupId 群组ID
	 * @param journeyId 行程ID
	 * @return
	 */
	public boolean applyJoinJourney(String groupId,long journeyId)
	{
		boolean _result = false;
		// Only a non-empty group id and a positive journey id are sent; the journey id travels as
		// the second, stringified argument to applyGroup, where applyJoinStableGroup passes null.
		if (!StringUtils.isEmpty(groupId) && journeyId > 0) {
			IMVelremexApi imapi = IMAuthorizationProxy.getAuthorizationProxy();
			_result = imapi != null ? imapi.getGroupOperations().applyGroup(groupId,String.valueOf(journeyId)) : false;
		}
		return _result;
	}
	
	/**
	 * 申请关注固有群组
	 * @param groupid
	 * @return true：请求发送成功。false：请求发送失败
	 */
	public boolean applyJoinStableGroup(String groupid) {
		// The group id is passed on without an emptiness check, unlike the other apply methods.
		IMVelremexApi imapi = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		return imapi != null ? imapi.getGroupOperations().applyGroup(groupid,null) : false;
	}
	
	/**
	 * 刷新用户状态
	 * @param friend
	 */
	public void refreshFriendlyState(Friendly friend)
	{
		// Only the local subscription state kept by SubscriptionHandler is read; a null friend or
		// an empty username leaves the object unchanged.
		if (friend != null && !StringUtils.isEmpty(friend.getUsername())) {
			friend.setState(SubscriptionHandler.getUserState(friend.getUsername()));
		}
	}
	
	/**
	 * 刷新行程数据。
	 * <p>注意：本方法包含了数据库操作，网络操作</p>
	 * @param handler 监听程序
	 */
	public void reloadVelremexGroup(final VelremexHandler handler) {
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		// Without an API the failure is sent at once on the calling thread, and no task is
		// started.
		if (api == null) {
			handler.sendMessage(IMDefine.IM_MSG_RELOAD_GROUP_FAILED);
			return;
		}
		// Runs on its own thread because the body mixes a server round trip with database queries
		// and deletes.
		SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask(handler) {
			@Override
			public void process() {
				try {
					// The server list must be refreshed successfully before the group map below is
					// read; on false nothing local is touched.
					boolean ret = api.getImManager().getUser().refreshGrouplist();
					String uname = IMAuthorizationData.getLoginInfo().getUsername();
					IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
					if (ret) {
						List<VelremexGroup> oldList	= dao.queryAllGrouplist(uname);
						Map<String,Group> map = api.getImManager().getUser().getGrouplist();
						// Each stored group is kept only if its id, derived from the stored name
						// by genGroupId, is a key in the server map. Groups present only on the
						// server are not inserted here.
						for(VelremexGroup group : oldList)
						{
							String groudid = JIDUtils.genGroupId(group.getName());
							Group tg = map.get(groudid);
							if (tg == null) {
								dao.deleteGroup(group.getName(), uname);
							}
						}
						sendMessage(IMDefine.IM_MSG_RELOAD_GROUP_SUCCEED);
					}
					else
					{
						sendMessage(IMDefine.IM_MSG_RELOAD_GROUP_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(IMDefine.IM_MSG_RELOAD_GROUP_FAILED);
				}
			}
		});
	}
	
	/**
	 * 销毁聚集群组
	 * 异步操作,请注册事件监听接口获取结果
	 * @param jid 行程id
	 * @param handler 监听器
	 */
	public synchronized void deleteJourney(final Long jid,final VelremexHandler handler)
	{
		// A null or non-positive id returns without notifying the handler.
		if (jid == null || jid <= 0) {
			return;
		}
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if (api == null) {
			handler.sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_FAILED);
			return;
		}
		SyncTaskExecutor.executeTask(new NormalSyncTask(handler) {
			@Override
			public void process() {
				// The journey id is sent as a string; the boolean result is mapped to the
				// send-succeeded or send-failed code.
				boolean send = api.getGroupOperations().destoryJourney(String.valueOf(jid));
				if(send) sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_SUCCEED);
				else sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_FAILED);
			}
		});
	}
	
	/**
	 * 删除固有群组
	 * 异步操作,请注册事件监听接口获取结果
	 * @param groupname 群组名称
	 * @param handler 监听器
	 */
	public synchronized void deleteStableGroup(final String groupname,final VelremexHandler handler) {
		if (StringUtils.isEmpty(groupname)) {
			return;
		}
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		// Unlike deleteJourney, a missing API returns without any message to the handler.
		if (api == null) {
			return;
		}
		SyncTaskExecutor.executeTask(new NormalSyncTask(handler) {
			@Override
			public void process() {
				// The given name is reduced by JIDUtils.getName before being passed to
				// destoryGroup.
				String groupid = JIDUtils.getName(groupname);
				boolean send = api.getGroupOperations().destoryGroup(groupid);
				if(send) sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_SUCCEED);
				else sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_FAILED);
			}
		});
	}
	
	/**
	 * 退出群组
	 * @param groupname 群组名称
	 * @param handler 监听器
	 */
	public synchronized void quitStableGroup(final String groupname,final VelremexHandler handler)
	{
		if (StringUtils.isEmpty(groupname)) {
			return;
		}
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if (api == null) {
			return;
		}
		SyncTaskExecutor.executeTask(new NormalSyncTask(handler) {
			@Override
			public void process() {
				String groupid = JIDUtils.getName(groupname);
				// Performs the same destoryGroup call and sends the same delete codes as
				// deleteStableGroup.
				boolean send = api.getGroupOperations().destoryGroup(groupid);
				if(send) sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_SUCCEED);
				else sendMessage(IMDefine.IM_MSG_DELETE_GROUP_SEND_FAILED);
			}
		});
	}
	
	public synchronized void quitJourneyGroup(String journeyId,String member,final VelremexHandler handler)
	{
		
	}
	
	/**
	 * 发送行程消息。包括开始、更新、结束
	 * @param notice 消息实体
	 * @param handler 监听器。
	 */
	public void publishJourneyNotice(final XMPPNotice notice,final VelremexHandler handler) {
		// The handler must be non-null, since both early exits call it directly.
		if (notice == null) {
			handler.sendMessage(IMDefine.IM_MSG_SEND_PUBLISH_NOTICE_FAILED);
			return;
		}
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if (api == null) {
			handler.sendMessage(IMDefine.IM_MSG_SEND_PUBLISH_NOTICE_FAILED);
			return;
		}
		SyncTaskExecutor.executeTask(new NormalSyncTask(handler) {
			@Override
			public void process() {
				boolean send = api.getMessageOperations().sendJourneyNotice(notice);
				if(send) sendMessage(IMDefine.IM_MSG_SEND_PUBLISH_NOTICE_SUCCEED);
				else sendMessage(IMDefine.IM_MSG_SEND_PUBLISH_NOTICE_FAILED);
			}
		});
	}
	
	/**
	 * 获取好友列表。本方法包括网络及数据库操作
	 * @param handler 监听程序
	 */
	public void refreshFriendly(final VelremexHandler handler)
	{
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if (api == null) {
			handler.sendMessage(IMDefine.IM_MSG_REFRESH_FRIENDLY_FAILED);
			return;
		}
		SyncTaskExecutor.executeTaskInNewThread(new NormalSyncTask(handler) {

			@Override
			public void process() {
				IMFriendsDao dao = IMFriendsDao.defaultFriendsDao();
				IMMessageDao mdao = IMMessageDao.defaultMessageDao();
				try {
					// A null list counts as failure, but an empty list is treated as valid. In
					// that case the loop below deletes every local friend.
					List<Friendly> newList = api.getFriendlyOperations().refreshFriendsList();
					if (newList != null) {
						List<Friendly> oldList = dao.getAllFriend();
						for(Friendly of : oldList)
						{
							// Membership uses Friendly.equals, while the remark copy matches by
							// username. Example: local {a, b} and server {b}: a and its messages
							// are deleted, and b takes the server's remark and is saved. New
							// server friends are not inserted here.
							if (!newList.contains(of)) {
								dao.deleteFriend(of.getUsername());
								// Removes the conversation stored under the friend's username
								// together with the friend row.
								mdao.deleteMessageByGroup(of.getUsername());
							}
							else {
								for (Friendly nf : newList) {
									if (nf.getUsername().equals(of.getUsername())) {
										of.setRemark(nf.getRemark());
										dao.updateFriend(of);
										break;
									}
								}
							}
						}
						sendMessage(IMDefine.IM_MSG_REFRESH_FRIENDLY_SUCCEED);
					}
					else {
						sendMessage(IMDefine.IM_MSG_REFRESH_FRIENDLY_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(IMDefine.IM_MSG_REFRESH_FRIENDLY_FAILED);
				}
			}
		});
	}
	
	/**
	 * 修改好友的昵称
	 * @param username 好友的用户名
	 * @param remark 昵称
	 * @param handler 线程通知
	 */
	public void modifyFriendlyNickname(final String username,final String remark,final VelremexHandler handler)
	{
		// With no API nothing runs and the handler receives no message.
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if(api != null){
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
				@Override
				public void dispose() {
					boolean noerror = api.getFriendlyOperations().updateFriendRemark(username, remark);
					if (noerror) {
						// The local remark is written only after the server accepts the change, so
						// a failure leaves the cache unchanged.
						IMFriendsDao.defaultFriendsDao().updateFriendlyRemark(username, remark);
						sendMessage(IMDefine.IM_MSG_MODIFY_NICKNAME_SUCCEED);
					}
					else {
						sendMessage(IMDefine.IM_MSG_MODIFY_NICKNAME_FAILED);
					}
				}
			});
		}
	}
	
	public void modifyNicknameInGroup(final String groupname,final String member,final String remark,final VelremexHandler handler)
	{
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		// The group and remark must be non-empty; member may be null.
		if(api != null && !StringUtils.isEmpty(groupname) && !StringUtils.isEmpty(remark)){
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
				@Override
				public void dispose() {
					boolean noerror = api.getGroupOperations().updateRemark(groupname, member, remark);
					String username = IMAuthorizationData.getLoginInfo().getUsername();
					if (noerror) {
						IMGroupsDao dao = IMGroupsDao.defaultGroupsDao();
						// A null member means the logged-in user's own entry. If the member is not
						// cached, the server change still reports success.
						VelremexGroupMember cache = dao.queryGroupMemberDetail(groupname, (member != null) ? member : username);
						if(cache != null)
						{
							cache.setRemark(remark);
							dao.updateGroupMember(cache);
						}
						sendMessage(IMDefine.IM_MSG_MODIFY_NICKNAME_SUCCEED);
					}
					else {
						sendMessage(IMDefine.IM_MSG_MODIFY_NICKNAME_FAILED);
					}
				}
			});
		}
	}
	
	/**
	 * 删除好友。
	 * @param username 
	 * @param handler
	 */
	public void deleteFriendly(final String username,final VelremexHandler handler)
	{
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if (api != null) {
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
				@Override
				public void dispose() {
					// Only the server entry is deleted here; the local friend and message rows
					// remain until refreshFriendly finds the user missing from the server list.
					boolean noerror = api.getFriendlyOperations().delete(username);
					if (noerror) {
						sendMessage(IMDefine.IM_MSG_DELETE_FRIEND_SUCCEED);
					}
					else {
						sendMessage(IMDefine.IM_MSG_DELETE_FRIEND_FAILED);
					}
				}
			});
		}
	}
	
	/**
	 * 获取群组成员列表。
	 * @param group 群组
	 * @param handler 监听程序
	 */
	public void refreshGroupMemberList(VelremexGroup group,VelremexHandler handler)
	{
		IMVelremexApi im = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		if (im != null) {
			// No task is created here; the handler is passed straight to queryGroupMembers, which
			// delivers the result. With no API the handler is never called.
			im.getGroupOperations().queryGroupMembers(group, handler);
		}
	}
	
	/**
	 * 创建群组
	 * @param info 群组详细信息。
	 * @param bgimage 背景图片。
	 * @param voice 推送声音文件
	 * @param handler 线程通知
	 */
	public void createStableGroup(final VelremexGroup info,final File bgimage,final File voice,final VelremexHandler handler)
	{
		final IMVelremexApi im = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		if (im != null) {
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
				
				@Override
				public void dispose() {
					// Background image and voice files are handed to create together with the
					// group details.
					boolean noerror = im.getGroupOperations().create(info, bgimage, voice);
					if(noerror) sendMessage(IMDefine.IM_MSG_CREATE_STABLE_GROUP_SUCCEED);
					else sendMessage(IMDefine.IM_MSG_CREATE_STABLE_GROUP_FAILED);
				}
			});
		}
	}
	
	public void updateStableGroup(final VelremexGroup info,final File bgimage,final File voice,final VelremexHandler handler)
	{
		final IMVelremexApi im = VelremexServiceImpl.getVelremexService().getIMVelremexApi();
		if (im != null) {
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {
				
				@Override
				public void dispose() {
					// Mirrors createStableGroup but calls update and reports the update codes.
					boolean noerror = im.getGroupOperations().update(info, bgimage, voice);
					if(noerror) sendMessage(IMDefine.IM_MSG_UPDATE_STABLE_GROUP_SUCCEED);
					else sendMessage(IMDefine.IM_MSG_UPDATE_STABLE_GROUP_FAILED);
				}
			});
		}
	}
	
	private static IMServiceFactory _instance;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static IMServiceFactory defaultSevice()
	{
		if (_instance == null) {
			_instance = new IMServiceFactory();
		}
		return _instance;
	}

	/**
	 * Logs out the current session if one exists; with no API this does nothing.
	 */
	public void unInitialize() {
		IMVelremexApi api = IMAuthorizationProxy.getAuthorizationProxy();
		if (api != null) {api.logout();};
	}
}
