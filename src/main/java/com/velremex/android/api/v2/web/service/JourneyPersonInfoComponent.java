/*
 * Caches one account's car, equipment and party lists for a journey in three shared fields,
 * filling them from local storage or from the server. queryUserInfoInJourney runs a CacheSyncTask:
 * onQueryCache reads the three lists from the DAO, and onQueryService parses one JSON reply into
 * three lists, puts them in the fields and replaces the stored rows. changeUserInfoInJourney sends
 * caller-supplied lists to the service and, once the service accepts them, replaces the stored
 * rows with them but leaves the fields as they were. Callers learn the outcome only through
 * handler messages and then read the lists back through the getters.
 */
package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.JourneyParties;
import com.velremex.android.api.impl.http.JourneyCarListConveter;
import com.velremex.android.api.impl.http.JourneyEquipmentListConveter;
import com.velremex.android.api.impl.http.JourneyPartiesListConveter;
import com.velremex.android.api.impl.http.MessageConveter;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.JourneyUserApi;
import com.velremex.android.api.v2.web.VelremexWebApiImpl;
import com.velremex.android.api.v2.web.local.JourneyPersonInfoDao;
import com.velremex.android.api.v2.web.proxy.JourneyPersonInfoService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class JourneyPersonInfoComponent extends AbstractComponent{
	final static String TAG = "JourneyPersonInfoComponent";
	
	private JourneyPersonInfoDao mDao = JourneyPersonInfoDao.defaultJourneyPersonInfoDao();
	private JourneyPersonInfoService mService = new JourneyPersonInfoService();
	
	private static JourneyPersonInfoComponent _instance = null;
	
	private JourneyPersonInfoComponent(){
		
	}
	
	/**
	 * The instance is created on the first call and returned on every later one, so the three list
	 * fields below are shared by every caller.
	 */
	public static JourneyPersonInfoComponent defaultComponenet(){
		if (_instance == null) {
			_instance = new JourneyPersonInfoComponent();
		}
		
		return _instance;
	}
	
	/**
	 * Each list stays null until a query or a setter fills it. After a server sync each is
	 * non-null, though possibly empty. After a cache hit any of them may be null.
	 */
	private List<JourneyCar> mJourneyCarList = null;
	private List<JourneyEquipment> mJourneyEquipmentList = null;
	private List<JourneyParties> mJourneyParties = null;

	/**
	 * 获取旅程的车辆信息
	 * 
	 * @return
	 */
	public List<JourneyCar> getJourneyCarList() {
		return mJourneyCarList;
	}

	/**
	 * 设置旅程的车辆信息
	 * 
	 * @param mJourneyCarList
	 */
	public void setJourneyCarList(List<JourneyCar> mJourneyCarList) {
		this.mJourneyCarList = mJourneyCarList;
	}

	/**
	 * 获取旅程的车辆装备信息
	 * 
	 * @return
	 */
	public List<JourneyEquipment> getJourneyEquipmentList() {
		return mJourneyEquipmentList;
	}

	/**
	 * 设置旅程的车辆装备信息
	 * @param mJourneyEquipmentList
	 */
	public void setJourneyEquipmentList(
			List<JourneyEquipment> mJourneyEquipmentList) {
		this.mJourneyEquipmentList = mJourneyEquipmentList;
	}

	/**
	 * 获取旅程队友信息
	 * 
	 * @return
	 */
	public List<JourneyParties> getJourneyParties() {
		return mJourneyParties;
	}

	/**
	 * 设置旅程队友信息
	 * 
	 * @param mJourneyParties
	 */
	public void setJourneyParties(List<JourneyParties> mJourneyParties) {
		this.mJourneyParties = mJourneyParties;
	}
	
	/**
	 * 获取用户旅行详细信息
	 * @param account 旅游用户id
	 * @param journeyId 旅程的唯一标识id
	 * @param handler
	 */
	public void queryUserInfoInJourney(final String account,final long journeyId,VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		// Rejected before any task is queued. The handler receives MSG_ERROR_COMMON_PARAMETER. account is not
		// checked and is passed on as given.
		if (journeyId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		CacheSyncTask task = new CacheSyncTask(handler, true) {
			
			@Override
			public void onQueryCache() {
				JourneyPersonInfoDao dao = mDao;
				List<JourneyCar> cars = dao.queryJourneyCars(account, journeyId);
				List<JourneyEquipment> equipments = dao.queryJourneyEquipments(account, journeyId);
				List<JourneyParties> parties = dao.queryJourneyParties(account, journeyId);
				// Any single non-null list counts as a hit, and the null ones are then stored in
				// the fields as null. On a full miss MSG_USER_JOURNEY_SYNC_FAILED is sent with the result object.
				if (cars == null && equipments == null && parties == null) {
					ResultObject result = mResultObject.clone();
					result.setContent("查询失败");
					sendMessage(IMessageDefine.MSG_USER_JOURNEY_SYNC_FAILED, result);
				}else {
					setJourneyCarList(cars);
					setJourneyEquipmentList(equipments);
					setJourneyParties(parties);
					notifyDialogDismiss();
					sendMessage(IMessageDefine.MSG_USER_JOURNEY_SYNC_SUCCEED);
				}
			}

			@Override
			public void onQueryService(ResultObject result) {
				JourneyUserApi journeyUserApi = VelremexWebApiImpl.defaultWebApi()
						.getJourneyUserApi();
				JourneyPersonInfoDao dao = mDao;
				journeyUserApi.queryUserInfoInJourney(account, journeyId, result);
				int code = result.getCode();
				if (code == BaseApi.STATUS_OK) {
					try {
						// The reply content is read as one JSON object whose "cars", "equipments"
						// and "parties" values are each handed to their own list converter.
						JSONObject json = MessageConveter.createJSONObject(result
								.getContent());
						List<JourneyCar> cars = JourneyCarListConveter
								.parser(MessageConveter.getString(json, "cars"));
						List<JourneyEquipment> equipments = JourneyEquipmentListConveter
								.parser(MessageConveter.getString(json, "equipments"));
						List<JourneyParties> parties = JourneyPartiesListConveter
								.parser(MessageConveter.getString(json, "parties"));
						// A converter that returns null is replaced by an empty list, so on this
						// path both the fields and the DAO always get non-null lists. For example,
						// if the equipment converter returns null, getJourneyEquipmentList()
						// afterwards yields an empty list rather than null.
						if (cars == null) {
							cars = new ArrayList<JourneyCar>();
						}

						if (equipments == null) {
							equipments = new ArrayList<JourneyEquipment>();
						}

						if (parties == null) {
							parties = new ArrayList<JourneyParties>();
						}

						// The fields are set before the DAO writes. If a write throws, the getters
						// already return the new lists even though the failure message is sent.
						setJourneyCarList(cars);
						setJourneyEquipmentList(equipments);
						setJourneyParties(parties);
						// Listeners get MSG_USER_JOURNEY_SYNC_SUCCEED after the local cache is rewritten. An exception in
						// the DAO calls below falls into the catch, so only MSG_USER_JOURNEY_SYNC_FAILED is sent.
						// Delete first, then save, so the stored person info for this account and
						// journey is fully replaced, not merged.
						dao.deletePersonInfo(account, journeyId);
						dao.saveCars(cars);
						dao.saveEquipments(equipments);
						dao.saveParties(parties);
						notifyDialogDismiss();
						sendMessage(IMessageDefine.MSG_USER_JOURNEY_SYNC_SUCCEED);
					} catch (Exception e) {
						// Code -1 marks a parse or storage failure on this side, and the content
						// holds the exception text. In the else branch below, the result keeps the
						// code the API call set.
						result.setCode(-1);
						result.setContent(e.toString());
						sendMessage(IMessageDefine.MSG_USER_JOURNEY_SYNC_FAILED,result);
					}
				} else {
					sendMessage(IMessageDefine.MSG_USER_JOURNEY_SYNC_FAILED,result);
				}
			}
		};
		
		SyncTaskExecutor.executeTask(task);
	}
	
	/**
	 * 保存或者更新用户旅行信息
	 * @param account 旅游用户id
	 * @param journeyId 旅程的唯一标识id
	 * @param cars 车信息
	 * @param equipments 设备信息
	 * @param parties 同伴信息
	 * @param handler
	 */
	public void changeUserInfoInJourney(final String account,final long journeyId,final List<JourneyCar> cars,
			final List<JourneyEquipment> equipments,final List<JourneyParties> parties, VelremexHandler handler){
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		
		// Only journeyId is checked. account and the three lists reach the service and the DAO as
		// given.
		if (journeyId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			
			@Override
			public void dispose() {
				ResultObject result = mResultObject.clone();
				JourneyPersonInfoService service = mService;
				JourneyPersonInfoDao dao = mDao;
				// The service reports acceptance as a boolean and fills result, which is passed on
				// with the failure message.
				boolean noerror = service.saveUserInfoInJourney(account, journeyId, cars, equipments, parties, result);
				if (noerror) {
					// Rows are replaced only after the service accepts, so a refused save leaves
					// local storage as it was. On success the stored rows for this account and
					// journey hold exactly the lists that were sent, while the getters keep
					// returning whatever the last query or setter stored.
					dao.deletePersonInfo(account, journeyId);
					dao.saveCars(cars);
					dao.saveEquipments(equipments);
					dao.saveParties(parties);
					sendMessage(IMessageDefine.MSG_TEAM_USER_CHANGE_OTHER_INFO_SUCCEED);
				}else {
					sendMessage(IMessageDefine.MSG_TEAM_USER_CHANGE_OTHER_INFO_FAILED,result);
				}
			}
		};
		
		SyncTaskExecutor.executeTask(task);
	}

	@Override
	public void unInitialize() {
		
	}
}
