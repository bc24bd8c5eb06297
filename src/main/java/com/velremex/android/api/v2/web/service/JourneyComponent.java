/*
 * Exposes journey operations as asynchronous requests whose results arrive only as messages on a
 * VelremexHandler. Each public method checks its arguments on the calling thread, then hands a
 * task to SyncTaskExecutor. Inside the task, the remote JourneyService in mService talks to the
 * server, and the JourneyDao in mCache stores results under the current IM username. Read methods
 * pair a cache query with a server query in SyncCacheTask or CacheSyncTask subclasses. Write
 * methods use NetworkSyncTask and touch the cache only after the server reports success. One
 * instance is shared through defaultComponent.
 */
package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;
import com.velremex.android.api.JourneySearchCondition;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.JourneyType;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.IMServiceFactory;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.SyncCacheTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.local.JourneyDao;
import com.velremex.android.api.v2.web.proxy.JourneyService;
import com.velremex.android.lib.db.DatabaseApi;

import java.io.File;

/**
 * 行程Web服务
 */
public final class JourneyComponent extends AbstractComponent{

	/**
	 * Holds the shared instance. It stays null until defaultComponent is first called.
	 */
	private static JourneyComponent _instance;
	
	/**
	 * Private, so instances come only from defaultComponent.
	 */
	private JourneyComponent(){
		
		
	}
	
	/**
	 * 获取默认实例
	 * @return 默认实例
	 */
	public static JourneyComponent defaultComponent(){
		
		// The first call creates the instance, and every later call returns that same object.
		if(null==_instance){
			_instance=new JourneyComponent();
		}
		return _instance;
	}
	
	/**
	 * 获取默认行程远程服务组件
	 * @return 默认行程远程服务组件
	 */
	public JourneyService defaultJourneyService(){
		
		// Returns the same JourneyService object that the tasks in this class call, not a new one.
		return mService;
	}
	
	/**
	 * 获取默认行程缓存服务组件
	 * @return 默认行程缓存服务组件
	 */
	public JourneyDao defaultJourneyCache(){
		
		// Returns the same JourneyDao that the tasks read from and write to, so changes made
		// through it are seen by this component's queries.
		return mCache;
	}
	
	/********************************************************************以下是对外接口***********************************************************************************************/
	
	/**
	 * 查询行程广场
	 * @param pageIndex 分页索引,0表示首页
	 * @param order 排序方式
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_ALL_LOAD_FRIST_PAGE(首页)或MSG_JOURNEY_ALL_LOAD_OK(其他页),该消息的body为JourneyPageList;<br/>
	 * 消息MSG_JOURNEY_ALL_LOAD_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void queryJourneySquare(final int pageIndex,final JourneySearchCondition.JourneyListOrderBy order,final VelremexHandler handler){
		// This pattern is common to every public method. A null handler is only logged, since
		// there is nowhere to report. Bad arguments are answered at once with message MSG_ERROR_COMMON_PARAMETER on
		// the caller's thread, without starting a task.
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(pageIndex<0){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			// Both callbacks send the same what code for a page, so the handler cannot tell from
			// the code alone whether a page came from the cache or the server.
			SyncTaskExecutor.executeTaskInNewThread(new SyncCacheTask(handler){

				@Override
				public void onQueryCache() {
					// The cache is read only for the first page, or for any page when offline.
					// Later pages come from the server alone while online. A cache miss sends
					// nothing, so the only failure message is MSG_JOURNEY_ALL_LOAD_FAILED from the server.
					if(pageIndex==0||!isNetworkEnable()){//加载首页或无网络时加载缓存数据
						// For example, pageIndex 0 gives MSG_JOURNEY_ALL_LOAD_FRIST_PAGE, and
						// pageIndex 3 read while offline gives MSG_JOURNEY_ALL_LOAD_OK.
						int what=pageIndex==0?IMessageDefine.MSG_JOURNEY_ALL_LOAD_FRIST_PAGE:IMessageDefine.MSG_JOURNEY_ALL_LOAD_OK;
						String account=IMAuthorizationData.getUsername();
						// The cache lookup passes the current IM username together with the page
						// index and order.
						JourneyPageList pageList=mCache.queryJourneySquare(account, pageIndex, order);
						if(pageList!=null){
							sendMessage(what,pageList);
						}
					}
				}

				@Override
				public void onQueryService(ResultObject rt) {
					String account=IMAuthorizationData.getLoginInfo().getUsername();
					int what=pageIndex==0?IMessageDefine.MSG_JOURNEY_ALL_LOAD_FRIST_PAGE:IMessageDefine.MSG_JOURNEY_ALL_LOAD_OK;
					// mService records the request outcome in rt. A null page means failure, and
					// rt then goes to the handler as the message body.
					JourneyPageList pageList=mService.queryJourneySquare(pageIndex, order, rt);
					if(pageList!=null){
						sendMessage(what,pageList);
						// The page is written to the cache only after a successful fetch and after
						// the handler has been notified. A failed request leaves the cached pages
						// untouched.
						mCache.saveOrUpdateJourneySquare(account, pageList);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_ALL_LOAD_FAILED,rt);
					}
				}
			});
		}
	}
	
	/**
	 * 查询个人行程列表
	 * @param account 用户名
	 * @param pageIndex 分页索引
	 * @param type 行程类型
	 * @param useCache 是否使用缓存
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_USER_LOAD_OK,该消息的body为JourneyPageList;<br/>
	 * 消息MSG_JOURNEY_USER_LOAD_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void queryPersonalJourney(final String account,final int pageIndex,final JourneyType type,final boolean useCache,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(pageIndex<0){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			// The useCache flag goes to CacheSyncTask. Unlike the overload below, the cache branch
			// here reads any page regardless of network state and also dismisses the dialog on a
			// hit.
			SyncTaskExecutor.executeTaskInNewThread(new CacheSyncTask(handler,useCache){

				@Override
				public void onQueryCache() {
					JourneyPageList pageList=mCache.queryPersonalJourney(account, pageIndex, type);
					if(pageList!=null){
						sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_OK,pageList);
						// The dialog is dismissed only on a cache hit. The miss branch sends the
						// failure message without calling notifyDialogDismiss.
						notifyDialogDismiss();
					}else{
						// A cache miss sends MSG_JOURNEY_USER_LOAD_FAILED with no body, while a server failure sends MSG_JOURNEY_USER_LOAD_FAILED with
						// the ResultObject, so handlers must accept a null body.
						sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_FAILED);
					}
				}
				
				@Override
				public void onQueryService(ResultObject rt) {
					JourneyPageList pageList=mService.queryUserJourneyList(account,pageIndex,type,rt);
					if(pageList!=null){
						sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_OK,pageList);
						notifyDialogDismiss();
						// As in the square query, the cache is updated only on success and after
						// the handler has been told and the dialog dismissed.
						mCache.saveOrUpdatePersonalJourney(account, pageList);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_FAILED, rt);
					}
				}
			});
		}
	}
	
	/**
	 * 查询个人行程列表
	 * @param account 用户名
	 * @param pageIndex 分页索引
	 * @param type 行程类型
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_USER_LOAD_OK,该消息的body为JourneyPageList;<br/>
	 * 消息MSG_JOURNEY_USER_LOAD_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void queryPersonalJourney(final String account,final int pageIndex,final JourneyType type,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(pageIndex<0){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			// Uses the same cache policy as queryJourneySquare: the cache is read for page 0 or
			// when offline, and misses are silent. Here every page, the first included, is
			// reported as MSG_JOURNEY_USER_LOAD_OK.
			SyncTaskExecutor.executeTaskInNewThread(new SyncCacheTask(handler){

				@Override
				public void onQueryCache() {
					if(pageIndex==0||!isNetworkEnable()){
						JourneyPageList pageList=mCache.queryPersonalJourney(account, pageIndex, type);
						if(pageList!=null){
							sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_OK,pageList);
						}
					}
				}
				
				@Override
				public void onQueryService(ResultObject rt) {
					JourneyPageList pageList=mService.queryUserJourneyList(account,pageIndex,type,rt);
					if(pageList!=null){
						sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_OK,pageList);
						// A successful server page replaces or adds the cached entry for this
						// account. A failure keeps whatever was cached.
						mCache.saveOrUpdatePersonalJourney(account, pageList);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_USER_LOAD_FAILED, rt);
					}
				}
			});
		}
	}
	
	/**
	 * 搜索行程
	 * @param condition 查询条件
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_SEARCH_SUCCEED,该消息的body为JourneyPageList;<br/>
	 * 消息MSG_JOURNEY_SEARCH_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void searchJourney(final JourneySearchCondition condition,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(condition==null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			// Search never reads or writes the cache. Only the server is queried, so searches fail
			// when the service call returns null.
			SyncTaskExecutor.executeTaskInNewThread(new NetworkSyncTask(handler){

				@Override
				public void dispose() {
					// Works on the value returned by mResultObject.clone() rather than on
					// mResultObject itself. The outcome of this request is therefore written into
					// rt.
					ResultObject rt=JourneyComponent.this.mResultObject.clone();
					JourneyPageList pageList=mService.searchJourney(condition, rt);
					if(pageList!=null){
						sendMessage(IMessageDefine.MSG_JOURNEY_SEARCH_SUCCEED,pageList);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_SEARCH_FAILED,rt);
					}					
				}
			});
		}
	}
	
	/**
	 * 查询行程信息
	 * @param journey 行程信息
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_QUERY_SUCCEED,该消息的body为journey;<br/>
	 * 消息MSG_JOURNEY_QUERY_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void queryJourney(final Journey journey,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(journey==null||journey==null||journey.getId()==null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			// The cache flag is always true here, unlike queryPersonalJourney, where the caller
			// decides.
			SyncTaskExecutor.executeTaskInNewThread(new CacheSyncTask(handler,true){

				@Override
				public void onQueryCache() {
					String account=IMAuthorizationData.getUsername();
					// The numeric id is turned into its string form for the cache lookup. A Long
					// id of 42, for example, is looked up as "42".
					Journey json=mCache.queryJourney(account, String.valueOf(journey.getId()));
					if(json!=null){
						notifyDialogDismiss();
						sendMessage(IMessageDefine.MSG_JOURNEY_QUERY_SUCCEED,json);
					}else{
						// A cache miss sends MSG_JOURNEY_QUERY_FAILED with no body. A server failure sends MSG_JOURNEY_QUERY_FAILED with the
						// ResultObject.
						sendMessage(IMessageDefine.MSG_JOURNEY_QUERY_FAILED);
					}
				}
				
				@Override
				public void onQueryService(ResultObject rt) {
					String account=IMAuthorizationData.getUsername();
					Journey json=mService.queryJourneyInfo(journey, rt);
					if(json!=null){
						sendMessage(IMessageDefine.MSG_JOURNEY_QUERY_SUCCEED,journey);
						notifyDialogDismiss();
						// What gets cached is the journey returned by the server, not the argument
						// passed in.
						mCache.saveOrUpdateJourney(account, json);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_QUERY_FAILED,rt);
					}
				}
			});
		}
	}
	
	/**
	 * 通过群组名查询行程信息
	 * @param groupname 群组名称
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_QUERY_SUCCEED,该消息的body为journey;<br/>
	 * 消息MSG_JOURNEY_QUERY_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void queryJourneyByGroupname(final String groupname,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(StringUtils.isEmpty(groupname)){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			// The lookup goes by group name through the server only. Nothing is read from or
			// stored in the cache.
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){

				@Override
				public void dispose() {
					ResultObject rt=JourneyComponent.this.mResultObject.clone();
					Journey journey=mService.queryJourneyByGroupname(groupname,rt);
					if(journey!=null){
						sendMessage(IMessageDefine.MSG_JOURNEY_QUERY_SUCCEED,journey);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_QUERY_FAILED,rt);
					}
				}

			});
		}
	}
	
	
	/**
	 * 保存行程
	 * @param journey 行程信息
	 * @param voice 宣言语音
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_SAVE_SUCCEED,该消息的body为journey;<br/>
	 * 消息MSG_JOURNEY_SAVE_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void saveJourney(final Journey journey,final File voice,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(journey==null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){

				@Override
				public void dispose() {
					ResultObject rt=JourneyComponent.this.mResultObject.clone();
					Journey tmp=mService.saveJourney(journey,voice,rt);
					if(tmp!=null){
						String account=IMAuthorizationData.getUsername();
						// The cache is updated only when mService.saveJourney returns non-null.
						// The journey stored and reported is the one passed in by the caller.
						mCache.saveOrUpdateJourney(account, journey);
						sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_SUCCEED,journey);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_SAVE_FAILED,rt);
					}
				}

			});
		}
	}
	
	/**
	 * 给行程点赞
	 * @param journeyId 行程ID
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_PRAISE_SUCCEED,该消息的body为null;<br/>
	 * 消息MSG_JOURNEY_PRAISE_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void praiseJourney(final long journeyId,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(journeyId<0){
			// Only negative ids are rejected here. Any id from zero up reaches the server.
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){

				@Override
				public void dispose() {
					ResultObject rt=JourneyComponent.this.mResultObject.clone();
					boolean sucess=mService.praiseJourney(journeyId, rt);
					if(sucess){
						sendMessage(IMessageDefine.MSG_JOURNEY_PRAISE_SUCCEED);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_PRAISE_FAILED,rt);
					}
				}
			});
		}
	}
	
	/**
	 * 删除行程
	 * @param journeyId 行程ID
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_JOURNEY_DELETE_SUCCEED,该消息的body为null;<br/>
	 * 消息MSG_JOURNEY_DELETE_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void deleteJourney(final long journeyId,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(journeyId<=0){
			// Both zero and negative ids are rejected before any task starts.
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
				@Override
				public void dispose() {
					ResultObject rt=JourneyComponent.this.mResultObject.clone();
					boolean sucess=mService.deleteJourney(journeyId, rt);
					if(sucess){
						String account=IMAuthorizationData.getUsername();
						// The local copy is removed only after the server confirms the delete, so
						// a failed delete keeps the cached journey.
						mCache.deleteJourney(account, journeyId);
						sendMessage(IMessageDefine.MSG_JOURNEY_DELETE_SUCCEED);
					}else{
						sendMessage(IMessageDefine.MSG_JOURNEY_DELETE_FAILED,rt);
					}
				}
			});
		}
	}
	
	/**
	 * 申请加入行程
	 * @param groupId IM群ID
	 * @param journeyId 行程ID
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_APPLY_JOIN_JOURNEY_SUCCEED,该消息的body为null;<br/>
	 * 消息MSG_APPLY_JOIN_JOURNEY_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void applyJoinJourney(final String groupId,final long journeyId,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(journeyId<0||StringUtils.isEmpty(groupId)){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
				@Override
				public void dispose(){
					// Joining goes through the IM service rather than mService. That call returns
					// only a boolean, so on failure a ResultObject is built here with code -1 and
					// a fixed message.
					boolean succeed=IMServiceFactory.defaultSevice().applyJoinJourney(groupId, journeyId);
					if(succeed){
						sendMessage(IMessageDefine.MSG_APPLY_JOIN_JOURNEY_SUCCEED);
					}else{
						ResultObject rt=JourneyComponent.this.mResultObject.clone();
						rt.setCode(-1);
						rt.setContent("申请失败");
						sendMessage(IMessageDefine.MSG_APPLY_JOIN_JOURNEY_FAILED,rt);
					}
				}
			});
		}
	}
	/**
	 * 申请打酱油
	 * @param journeyId 行程ID
	 * @param handler 消息句柄,handler中需实现如下消息的处理:<br/>
	 * 消息MSG_APPLY_ATTENTION_JOURNEY_SUCCEED,该消息的body为null;<br/>
	 * 消息MSG_APPLY_ATTENTION_JOURNEY_FAILED,该消息的body为ResultObject;<br/>
	 */
	public  void applyAttentionJourney(final long journeyId,final VelremexHandler handler){
		if(handler==null){
			Log.e(TAG, "VelremexHandler is null");
		}else if(journeyId<=0){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
		}else{
			SyncTaskExecutor.executeTask(new NetworkSyncTask(handler){
				@Override
				public void dispose(){
					// The journey is read from the local database by its id column to obtain its
					// group name. A journey not stored locally fails with code -1, because the
					// server is never asked.
					DatabaseApi dao=DatabaseServiceFactory.defaultDatabase();
					ResultObject rt=JourneyComponent.this.mResultObject.clone();
					Journey journey=dao.selectByPrimaryKey(CollectionUtils.toMap("id",journeyId), Journey.class);
					if(journey==null){
						rt.setCode(-1);
						rt.setContent("行程不存在");
						sendMessage(IMessageDefine.MSG_APPLY_ATTENTION_JOURNEY_FAILED,rt);
					}else{
						// The attention request is sent to the IM service using the journey's
						// group name, not its id.
						boolean noerror=IMServiceFactory.defaultSevice().applyAttention(journey.getGroupname());
						if(!noerror){
							rt.setCode(-1);
							rt.setContent("申请打酱油失败");
							sendMessage(IMessageDefine.MSG_APPLY_ATTENTION_JOURNEY_FAILED,rt);
						}else{
							sendMessage(IMessageDefine.MSG_APPLY_ATTENTION_JOURNEY_SUCCEED);
						}
					}
				}
			});
		}
	}

	/**
	 * The cache shared by every task, taken from JourneyDao.defaultJourneyDao when the component
	 * is constructed.
	 */
	private JourneyDao mCache=JourneyDao.defaultJourneyDao();

	/**
	 * Each component constructs its own JourneyService. Since there is a single instance, one
	 * service serves all calls.
	 */
	private JourneyService mService=new JourneyService();
	
	/**
	 * Log tag used when a method is called with a null handler.
	 */
	static String TAG="JourneyComponent";

	/**
	 * Releases nothing. mCache, mService and the singleton are left as they are.
	 */
	@Override
	public void unInitialize() {
		
	}	
}
