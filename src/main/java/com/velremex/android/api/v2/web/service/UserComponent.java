/*
 * Serves the user's profile, cars, equipment and parties by calling the remote UserService,
 * writing its answers into the local UserDao cache, and reporting to a VelremexHandler. Each
 * asynchronous method first checks its handler, logging and returning when it is null, and most
 * also check a key argument. It then builds an anonymous task whose hooks make the service call,
 * and hands that task to SyncTaskExecutor. List queries replace the whole cached list on a
 * non-null answer, while save and delete change only one cached record, and only after the service
 * reports success. queryServerList and queryVelremexUserDetail instead run on the caller's thread.
 */
package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.IMServer;
import com.velremex.android.api.Parties;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.v2.web.proxy.UserService;

import java.io.File;
import java.util.List;

/**
 * Pairs the local UserDao cache with the remote UserService. Each async call answers its
 * VelremexHandler with a success code followed by a failure code (for example MSG_QUERY_USER_CAR_LIST_SUCCEED and MSG_QUERY_USER_CAR_LIST_FAILED for the car
 * list).
 */
public final class UserComponent extends AbstractComponent {
	
	static final String TAG = "UserComponent";

	/**
	 * Shared by every task; each dispose copies it into a local before use, and the list queries
	 * rewrite whole tables through it.
	 */
	private UserDao mDao;
	private UserService mService;

	/**
	 * Built on the first call to defaultComponent and never cleared in this class, since
	 * unInitialize does nothing.
	 */
	private static UserComponent _instance;

	private UserComponent() {
		mDao = UserDao.defaultUserDao();
		mService = new UserService();
	}

	/**
	 * The first call builds the dao and service in the private constructor; every later call
	 * returns that same object.
	 */
	public static UserComponent defaultComponent() {
		if (_instance == null) {
			_instance = new UserComponent();
		}
		return _instance;
	}

	/**
	 * Empty, so the instance, its dao and its service all stay in place after uninitialising.
	 */
	@Override
	public void unInitialize() {
	}

	public UserDao defaultUserDao() {
		return mDao;
	}

	public UserService defaultWebService() {
		return mService;
	}

	/**
	 * No task is used here: the list comes straight back from the service on the caller's thread,
	 * and the cloned result holding any error detail is dropped.
	 */
	public List<IMServer> queryServerList() {
		ResultObject result = mResultObject.clone();
		return mService.queryIMServerList(result);
	}

	/**
	 * A non-null list, even an empty one, replaces every cached car; a null list leaves the cache
	 * untouched and sends the cloned result with the failure code.
	 */
	public void queryCarList(final String account, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (StringUtils.isEmpty(account)) {
			// Rejected input is answered at once on the caller's thread with MSG_ERROR_COMMON_PARAMETER, and no
			// task is queued.
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// Each run clones mResultObject, so the service fills a result of its own, which
				// is what the failure message carries.
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				UserService service = mService;
				List<Car> list = service.queryUserCarList(account, result);
				if (list != null) {
					// Delete must come first: saving before it would let the delete wipe the new
					// rows, and skipping it would keep cars the server no longer lists.
					dao.deleteCar();
					dao.saveCar(list);
					this.sendMessage(IMessageDefine.MSG_QUERY_USER_CAR_LIST_SUCCEED, list);
				} else {
					this.sendMessage(IMessageDefine.MSG_QUERY_USER_CAR_LIST_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * Only car is checked; account and bgimage go to the service as given. The car is cached only
	 * when the service returns true.
	 */
	public void saveCard(final String account, final Car car, final File bgimage, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (car == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				boolean noerror = service.saveCar(account, car, bgimage, result);
				if (noerror) {
					dao.saveCar(car);
					sendMessage(IMessageDefine.MSG_SAVE_USER_CAR_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_SAVE_USER_CAR_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * cardId must be positive, so 0 or a negative id is answered with MSG_ERROR_COMMON_PARAMETER
	 * before any task runs; account is passed through as given.
	 */
	public void deleteCar(final String account, final long cardId, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (cardId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				service.deleteCar(account, cardId, result);
				// Here success is read from the result code (STATUS_OK), not from a return value.
				// The local row is removed only on STATUS_OK.
				if (result.getCode() == BaseApi.STATUS_OK) {
					dao.deleteCar(cardId);
					sendMessage(IMessageDefine.MSG_DELETE_USER_CAR_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_DELETE_USER_CAR_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * Same flow as queryCarList for equipment: a non-null list replaces all cached equipment, and
	 * a null one leaves it and sends the result.
	 */
	public void queryEquipmentList(final String account, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (StringUtils.isEmpty(account)) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				UserDao dao = mDao;
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				List<Equipment> list = service.queryUserEquipmentList(account, result);
				if (list != null) {
					dao.deleteEquipments();
					dao.saveEquipment(list);
					this.sendMessage(IMessageDefine.MSG_QUERY_USER_EQUIPMENT_SUCCEED, list);
				} else {
					this.sendMessage(IMessageDefine.MSG_QUERY_USER_EQUIPMENT_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * Both media files go to the service as given; the cached record is written only after the
	 * service returns true.
	 */
	public void saveEquipment(final String account, final Equipment equipment, final File bgimage,
			final File voice, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (equipment == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				boolean noerror = service.saveEquipment(account, equipment, bgimage, voice, result);
				if (noerror) {
					dao.saveEquipment(equipment);
					sendMessage(IMessageDefine.MSG_SAVE_USER_EQUIPMENT_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_SAVE_USER_EQUIPMENT_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * Like deleteCar, a positive id is required, and success is read from STATUS_OK in the result
	 * rather than from a return value.
	 */
	public void deleteEquipment(final String account, final long equipmentId, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (equipmentId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				service.deleteEquipment(account, equipmentId, result);
				if (result.getCode() == BaseApi.STATUS_OK) {
					dao.deleteEquipment(equipmentId);
					sendMessage(IMessageDefine.MSG_DELETE_USER_EQUIPMENT_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_DELETE_USER_EQUIPMENT_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * Only the handler is checked here; account reaches the service as given, null or empty
	 * included. A non-null list replaces all cached parties.
	 */
	public void queryPartieList(final String account, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				List<Parties> list = service.queryUserPartiesList(account, result);
				if (list != null) {
					dao.deleteParties();
					dao.saveParties(list);
					this.sendMessage(IMessageDefine.MSG_QUERY_USER_PARTIES_SUCCEED, list);
				} else {
					this.sendMessage(IMessageDefine.MSG_QUERY_USER_PARTIES_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	public void saveParties(final String account, final Parties info, final File bgimage,
			VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (info == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				boolean noerror = service.saveParties(account, info, bgimage, result);
				if (noerror) {
					dao.saveParties(info);
					sendMessage(IMessageDefine.MSG_SAVE_USER_PARTIES_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_SAVE_USER_PARTIES_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * Unlike the car and equipment deletes, success here is the service's boolean return, and the
	 * result code is not read.
	 */
	public void deleteParties(final String account, final long partiesId, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (partiesId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		NetworkSyncTask task = new NetworkSyncTask(handler) {
			@Override
			public void dispose() {
				UserService service = mService;
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				boolean noerror = service.deleteParties(account, partiesId, result);
				if (noerror) {
					dao.deleteParties(partiesId);
					sendMessage(IMessageDefine.MSG_DELETE_USER_PARTIES_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_DELETE_USER_PARTIES_FAILED, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

	/**
	 * 查询好友详细
	 */
	public void queryUserDetail(final String userId, boolean background, final VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		if (StringUtils.isEmpty(userId)) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// background sets two things. showProgressDialog gets its negation, so it is true when
		// background is false. The task goes to executeTask when background is true, or to
		// executeTaskInNewThread when it is false. Both tasks run the same queryInfo.
		if (background) {
			handler.showProgressDialog(false);
		} else {
			handler.showProgressDialog(true);
		}
		if (background) {
			NetworkSyncTask task = new NetworkSyncTask(handler) {
				@Override
				public void dispose() {
					// queryInfo replies through handler.sendMessage directly, not through the
					// task's own sendMessage that the other tasks use.
					queryInfo(userId, handler);
				}
			};
			SyncTaskExecutor.executeTask(task);
		} else {
			NetworkSyncTask task = new NetworkSyncTask(handler) {
				@Override
				public void dispose() {
					queryInfo(userId, handler);
				}
			};
			SyncTaskExecutor.executeTaskInNewThread(task);
		}
	}

	/**
	 * The profile is saved before MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED is sent. On failure MSG_VELREMEX_USER_QUERY_DETAIL_FAILED carries no result object, so the
	 * handler gets no error detail.
	 */
	private void queryInfo(String userId, VelremexHandler handler) {
		UserService service = mService;
		ResultObject result = mResultObject.clone();
		UserDao dao = mDao;
		VelremexUser user = service.queryUserProfile(userId, result);
		if (user != null) {
			dao.saveUser(user);
			handler.sendMessage(IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_SUCCEED, user);
		} else {
			handler.sendMessage(IMessageDefine.MSG_VELREMEX_USER_QUERY_DETAIL_FAILED);
		}
	}

	/**
	 * 查询好友详细，先查本地缓存再查服务端
	 */
	public void queryUserDetail(final String account, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}
		// equals("") rejects only the exact empty string, so an account of spaces gets through to
		// the cache and service.
		if (account == null || account.equals("")) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// Both the cache step and the service step reply with MSG_USERINFO_QUERY_SUCCEED and MSG_USERINFO_QUERY_FAILED, so the code alone does
		// not show whether the user came from the cache or the server. A cache miss sends a fixed
		// failure text rather than a server error.
		CacheSyncTask task = new CacheSyncTask(handler, true) {
			@Override
			public void onQueryCache() {
				UserDao dao = mDao;
				VelremexUser bean = dao.queryUser(account);
				// A hit calls notifyDialogDismiss and then sends the cached user; a miss clones a
				// new result and sets its content to the fixed failure text.
				if (bean != null) {
					notifyDialogDismiss();
					this.sendMessage(IMessageDefine.MSG_USERINFO_QUERY_SUCCEED, bean);
				} else {
					ResultObject result = mResultObject.clone();
					result.setContent("查询失败");
					this.sendMessage(IMessageDefine.MSG_USERINFO_QUERY_FAILED, result);
				}
			}

			@Override
			public void onQueryService(ResultObject result) {
				// The result here is handed in by CacheSyncTask rather than cloned in this method;
				// a profile found online is saved to the cache before the success message.
				UserService service = mService;
				UserDao dao = mDao;
				VelremexUser user = service.queryUserProfile(account, result);
				if (user != null) {
					dao.saveUser(user);
					this.sendMessage(IMessageDefine.MSG_USERINFO_QUERY_SUCCEED, user);
				} else {
					this.sendMessage(IMessageDefine.MSG_USERINFO_QUERY_FAILED, result);
				}
			}

		};
		// This method has a single path, and it runs its task through executeTaskInNewThread.
		SyncTaskExecutor.executeTaskInNewThread(task);
	}

	/**
	 * The cache is checked first; on a miss the service is called on the caller's thread and any
	 * user it returns is cached. Returns null for an empty account, a null dao, or a user found in
	 * neither source, and the service's error result is discarded.
	 */
	public VelremexUser queryVelremexUserDetail(final String account) {
		UserDao dao = mDao;
		UserService service = mService;
		VelremexUser user = null;
		if (!StringUtils.isEmpty(account) && dao != null) {
			user = dao.queryUser(account);
			if (user == null) {
				user = service.queryUserProfile(account, mResultObject.clone());
				if (user != null) {
					dao.saveUser(user);
				}
			}
		}
		return user;
	}

}
