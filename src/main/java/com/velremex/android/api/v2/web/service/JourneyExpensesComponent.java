package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.Expenses;
import com.velremex.android.api.VelremexGroupMember;
import com.velremex.android.api.impl.http.ExpensesConveter;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.ExpensesApi;
import com.velremex.android.api.v2.web.VelremexWebApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.api.v2.web.local.JourneyExpensesDao;
import com.velremex.android.api.v2.web.local.JourneyTeamDao;
import com.velremex.android.api.v2.web.proxy.JourneyExpensesService;
import com.velremex.android.api.v2.web.proxy.JourneyTeamService;

import java.io.File;
import java.util.List;

/**
 * Singleton holding the expense DAO, the expense service and the logged-in user's role from the
 * last member sync. All expense work runs as SyncTaskExecutor tasks and reports back through a
 * VelremexHandler.
 */
public final class JourneyExpensesComponent extends AbstractComponent {
	final static String TAG = "JourneyExpensesComponent";
	
	private JourneyExpensesDao mExpensesDao = JourneyExpensesDao.defaultJourneyExpensesDao();
	private JourneyExpensesService mService = new JourneyExpensesService();
	
	private static JourneyExpensesComponent _instance = null;
	
	private JourneyExpensesComponent(){
		
	}
	
	/**
	 * Created lazily without synchronization.
	 */
	public static JourneyExpensesComponent defaultComponent(){
		if (_instance == null) {
			_instance = new JourneyExpensesComponent();
		}
		
		return _instance;
	}
	
	public JourneyExpensesDao defaultExpensesDao(){
		return mExpensesDao;
	}
	
	/**
	 * Set only in onQueryService, and only when the logged-in user appears in the fetched member
	 * list. Otherwise it keeps its previous value, which starts at 0.
	 */
	private int mRole ;

	/**
	 * 获取团员在旅程中的角色
	 * 
	 * @return
	 */
	public int getRole() {
		return mRole;
	}

	/**
	 * 设置团员在旅程中的角色
	 * 
	 * @param mRole
	 */
	public void setRole(int mRole) {
		this.mRole = mRole;
	}
	
	/**
	 * 获取旅程路线所有团员消费
	 * @param journeyId 旅程唯一表示
	 * @param handler
	 */
	public void syncTeamExpensesData(final long journeyId, VelremexHandler handler) {
		// A null handler leaves nowhere to report, so this only logs and nothing runs.
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		// Rejected before any task is queued. The handler receives MSG_ERROR_COMMON_PARAMETER.
		if (journeyId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		CacheSyncTask task = new CacheSyncTask(handler, true) {

			@Override
			public void onQueryCache() {
				JourneyExpensesDao dao = mExpensesDao;
				List<Expenses> list = dao.queryExpensesByJourneyId(journeyId);
				// An empty list still counts as a cache hit; only null sends MSG_TEAM_MONEY_DATA_FAILED. Message MSG_TEAM_MONEY_DATA_SUCCEED
				// carries no list, so receivers read the DAO themselves.
				if (list != null) {
					notifyDialogDismiss();
					sendMessage(IMessageDefine.MSG_TEAM_MONEY_DATA_SUCCEED);
				}else {
					ResultObject result = mResultObject.clone();
					result.setContent("查询失败");
					sendMessage(IMessageDefine.MSG_TEAM_MONEY_DATA_FAILED, result);
				}
			}

			@Override
			public void onQueryService(ResultObject result) {
				JourneyTeamService tService = JourneyTeamComponent.defaultComponent().defaultJourneyTeamService();
				JourneyTeamDao tDao = JourneyTeamComponent.defaultComponent().defaultJourneyTeamDao();
				JourneyExpensesService eService = mService;
				JourneyExpensesDao dao = mExpensesDao;
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				// Members are fetched and stored before expenses, so the role is already set when
				// MSG_TEAM_MONEY_DATA_SUCCEED is sent. Every member must have a non-null username for the comparison below.
				List<VelremexGroupMember> list = tService.queryJourneyMemberList(journeyId,result);
				if (list != null) {
					tDao.saveVelremexGroupMember(uname,journeyId, list);
					for (VelremexGroupMember temp:list){
						if (temp.getUsername().equals(uname)){
							setRole(temp.getRole().intValue());
						}
					}
					List<Expenses> elist = eService.queryExpensesList(journeyId, result);
					// Local rows are replaced whenever the server returns a list, including an empty
					// one. A null reply keeps the old cache and sends MSG_TEAM_MONEY_DATA_FAILED.
					if (elist != null) {
						dao.deleteAllExpenses(journeyId);
						dao.saveOrUpdateExpenses(elist);
						sendMessage(IMessageDefine.MSG_TEAM_MONEY_DATA_SUCCEED);
					}else {
						sendMessage(IMessageDefine.MSG_TEAM_MONEY_DATA_FAILED, result);
					}
				}else {
					sendMessage(IMessageDefine.MSG_TEAM_MONEY_DATA_FAILED, result);
				}
			}
			
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * 保存或更新单条旅程路线消费信息
	 * @param info 旅程消费信息
	 * @param voice 录音文件
	 * @param handler
	 */
	public void saveExpenses(final Expenses info,final File voice,VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		if (info == null){
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		if (info.getJnyid() <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		NetworkSyncTask mTask = new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				VelremexWebApi web = VelremexWebApiImpl.defaultWebApi();
				ExpensesApi expensesApi = web.getExpensesApi();
				ResultObject result = mResultObject.clone();
				JourneyExpensesDao dao = mExpensesDao;
				// Overwrites the finance field of the caller's object with the logged-in username
				// before upload.
				info.setFinance(IMAuthorizationData.getLoginInfo().getUsername());
				expensesApi.saveExpenses(info, voice, result);
				// STATUS_OK means the server accepted the save. If the reply does not parse, MSG_TEAM_SAVE_EXPENSES_SUCCEED is
				// still sent but nothing is written locally.
				if (result.getCode() == BaseApi.STATUS_OK) {
					Expenses expenses = ExpensesConveter.parser(result.getContent());
					if (expenses != null) {
						// A null id marks a new record; the server id is copied back into info, so
						// saving the same object again takes the update branch. For an existing
						// id, the old row is deleted before the server copy is stored.
						if (info.getId() == null) {//新增的数据
							info.setId(expenses.getId());
							dao.insertExpenses(expenses);
						}else {
							dao.deleteExpenses(info.getId());
							dao.saveOrUpdateExpenses(expenses);
						}
					}
					sendMessage(IMessageDefine.MSG_TEAM_SAVE_EXPENSES_SUCCEED);
				}else {
					sendMessage(IMessageDefine.MSG_TEAM_SAVE_EXPENSES_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(mTask);
	}
	
	/**
	 * 根据唯一ID删除该消费信息
	 * @param expensesId 消费ID
	 * @param handler
	 */
	public void deleteExpenses(final long expensesId,VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		// Unlike journey ids, an id of 0 passes this check.
		if (expensesId < 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		NetworkSyncTask mTask = new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				VelremexWebApi web = VelremexWebApiImpl.defaultWebApi();
				ExpensesApi expensesApi = web.getExpensesApi();
				JourneyExpensesDao dao = mExpensesDao;
				ResultObject result = mResultObject.clone();
				expensesApi.deleteExpenses(expensesId, result);
				int code = result.getCode();
				if (code == BaseApi.STATUS_OK) {
					// The local row is removed only after the server confirms. Success sends MSG_TEAM_DELETE_EXPENSES_SUCCEED,
					// failure sends MSG_TEAM_DELETE_EXPENSES_FAILED.
					dao.deleteExpenses(expensesId);
					sendMessage(IMessageDefine.MSG_TEAM_DELETE_EXPENSES_SUCCEED);
				}else {
					sendMessage(IMessageDefine.MSG_TEAM_DELETE_EXPENSES_FAILED, result);
				}
				
			}
		};
		SyncTaskExecutor.executeTask(mTask);
	}

	@Override
	public void unInitialize() {
		
	}

}
