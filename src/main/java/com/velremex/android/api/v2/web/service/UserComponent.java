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
import com.velremex.android.api.v2.web.local.UserDao;
import com.velremex.android.api.v2.web.proxy.UserService;

import java.io.File;
import java.util.List;

/**
 * Pairs the local UserDao cache with the remote UserService. Each async call answers its
 * VelremexHandler with a success code followed by a failure code (for example 82 and 83 for the car
 * list).
 */
public final class UserComponent extends AbstractComponent {
	
	static final String TAG = "UserComponent";

	private UserDao mDao;
	private UserService mService;

	private static UserComponent _instance;

	private UserComponent() {
		mDao = UserDao.defaultUserDao();
		mService = new UserService();
	}

	/**
	 * Creates the single shared instance on first call and returns it on every later call.
	 */
	public static UserComponent defaultComponent() {
		if (_instance == null) {
			_instance = new UserComponent();
		}
		return _instance;
	}

	@Override
	public void unInitialize() {
	}

	public UserDao defaultUserDao() {
		return mDao;
	}

	public UserService defaultWebService() {
		return mService;
	}

	public List<IMServer> queryServerList() {
		// Each request works on its own clone() of mResultObject rather than on the shared field
		// itself.
		ResultObject result = mResultObject.clone();
		return mService.queryIMServerList(result);
	}

	public void queryCarList(final String account, VelremexHandler handler) {
		// A null handler has nowhere to send a reply, so the request is dropped and only logged.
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
				ResultObject result = mResultObject.clone();
				UserDao dao = mDao;
				UserService service = mService;
				List<Car> list = service.queryUserCarList(account, result);
				if (list != null) {
					// The cache is replaced only after the server returns a list, so a failed
					// query (null) leaves the old cars in place. Deleting before saving drops cars
					// the server no longer lists.
					dao.deleteCar();
					dao.saveCar(list);
					this.sendMessage(82, list);
				} else {
					this.sendMessage(83, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
				// The car is written locally only after the server accepts it.
				boolean noerror = service.saveCar(account, car, bgimage, result);
				if (noerror) {
					dao.saveCar(car);
					sendMessage(84);
				} else {
					sendMessage(85, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
				// Here success is read from the result code (0), not from a return value. The
				// local row is removed only on 0.
				if (result.getCode() == 0) {
					dao.deleteCar(cardId);
					sendMessage(86);
				} else {
					sendMessage(87, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
					this.sendMessage(88, list);
				} else {
					this.sendMessage(89, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
					sendMessage(90);
				} else {
					sendMessage(91, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
				if (result.getCode() == 0) {
					dao.deleteEquipment(equipmentId);
					sendMessage(92);
				} else {
					sendMessage(93, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
					this.sendMessage(94, list);
				} else {
					this.sendMessage(95, result);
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
					sendMessage(96);
				} else {
					sendMessage(97, result);
				}
			}
		};
		SyncTaskExecutor.executeTask(task);
	}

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
				// Unlike deleteCar and deleteEquipment, success here comes from the boolean the
				// service returns.
				boolean noerror = service.deleteParties(account, partiesId, result);
				if (noerror) {
					dao.deleteParties(partiesId);
					sendMessage(98);
				} else {
					sendMessage(99, result);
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
		// The dialog flag is always the inverse of background.
		if (background) {
			handler.showProgressDialog(false);
		} else {
			handler.showProgressDialog(true);
		}
		// Both task bodies are identical. Background requests go to executeTask, while foreground
		// ones get their own thread through executeTaskInNewThread.
		if (background) {
			NetworkSyncTask task = new NetworkSyncTask(handler) {
				@Override
				public void dispose() {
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
	 * The profile is saved before 114 is sent. On failure 115 carries no result object, so the
	 * handler gets no error detail.
	 */
	private void queryInfo(String userId, VelremexHandler handler) {
		UserService service = mService;
		ResultObject result = mResultObject.clone();
		UserDao dao = mDao;
		VelremexUser user = service.queryUserProfile(userId, result);
		if (user != null) {
			dao.saveUser(user);
			handler.sendMessage(114, user);
		} else {
			handler.sendMessage(115);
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
		if (account == null || account.equals("")) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}
		// Both the cache step and the service step reply with 56 and 57, so the code alone does
		// not show whether the user came from the cache or the server. A cache miss sends a fixed
		// failure text rather than a server error.
		CacheSyncTask task = new CacheSyncTask(handler, true) {
			@Override
			public void onQueryCache() {
				UserDao dao = mDao;
				VelremexUser bean = dao.queryUser(account);
				if (bean != null) {
					notifyDialogDismiss();
					this.sendMessage(56, bean);
				} else {
					ResultObject result = mResultObject.clone();
					result.setContent("查询失败");
					this.sendMessage(57, result);
				}
			}

			@Override
			public void onQueryService(ResultObject result) {
				UserService service = mService;
				UserDao dao = mDao;
				VelremexUser user = service.queryUserProfile(account, result);
				if (user != null) {
					dao.saveUser(user);
					this.sendMessage(56, user);
				} else {
					this.sendMessage(57, result);
				}
			}

		};
		SyncTaskExecutor.executeTaskInNewThread(task);
	}

	/**
	 * This runs synchronously, including the network call on a cache miss. It returns null for an
	 * empty account, a null dao, or a user found in neither place, and service error details are
	 * discarded.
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
