/*
 * Runs nearby searches for people, journeys and groups, uploads the current location, and looks up
 * cities, all as background tasks over one shared NearbyService. Each public method first checks
 * the handler, then queues a NetworkSyncTask whose dispose calls one service method with its own
 * clone of the task's ResultObject. A null return from that call (or false for the upload) is
 * treated as failure. The three person searches rewrite the returned page before sending it: they
 * drop the logged-in user and set each remaining user's friend flag from the local friends store.
 */
package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.City;
import com.velremex.android.api.NearbyGroupPageList;
import com.velremex.android.api.NearbyJourneyPageList;
import com.velremex.android.api.NearbyPersonPageList;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.local.IMFriendsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.proxy.NearbyService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazy singleton for the nearby searches. Each request runs on SyncTaskExecutor and reports back
 * to the caller's VelremexHandler through a pair of success and failure message codes.
 */
public class NearbyComponent extends AbstractComponent {
	/**
	 * Tag for the null-handler error each public method logs.
	 */
	static String TAG = "NearbyComponent";

	/**
	 * Set on the first defaultComponent call and kept afterwards, so every task reads the same
	 * mService.
	 */
	private static NearbyComponent _instance;
	private NearbyService mService;

	private NearbyComponent() {
		// The service is created once here and shared by every task this component queues.
		mService = new NearbyService();
	}

	/**
	 * The first call builds the instance, and each later call returns that same object.
	 */
	public static NearbyComponent defaultComponent() {
		if (_instance == null)
			_instance = new NearbyComponent();
		return _instance;
	}

	/**
	 * Hands out the shared NearbyService so callers can call it without the task and handler
	 * wrapping.
	 */
	public NearbyService defaultJourneyService() {
		return mService;
	}

	/**
	 * A null handler is only logged, and no message is ever sent. On success, code MSG_QUERY_NEARBY_PERSON_SUCCEED carries the
	 * filtered page. On failure, code MSG_QUERY_NEARBY_PERSON_FAILED carries the ResultObject that the service filled in.
	 */
	public void searchNearbyPersonAll(final City city, final int page,
			final int pageSize, final double lot, final double lat,
			VelremexHandler handler) {
		// This check runs on the caller's thread before anything is queued, so a null handler
		// means no network call at all.
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		// The method returns at once, and the outcome arrives later as a message on the handler.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				// Each run gets its own ResultObject for the service to fill with error details.
				// The failure message carries this clone, not mResultObject.
				ResultObject result = mResultObject.clone();
				IMFriendsDao dao = IMFriendsDao.defaultFriendsDao();
				// The login name is read when the task runs, not when the search was requested.
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				
				// A null page signals failure, and the details are then in result.
				NearbyPersonPageList listPage =service.queryNearbyPersonAll(city, page, pageSize,
						lot, lat, result);
				if (listPage != null) {
					// Kept users are copied into a new list instead of being removed from the list
					// the for-each loop walks.
					List<VelremexUser> mList = new ArrayList<VelremexUser>();
					List<VelremexUser> list = listPage.getDatas();
					for (VelremexUser user : list) {
						String username = user.getUsername();
						// Dropping the logged-in user can shorten the page. For example, a page of
						// 10 users that includes the current user is sent with 9.
						if (username.equals(uname)) continue;
						// The friend flag is set on the same user objects that go into the new
						// list.
						user.setFriend(dao.isFriends(username));
						mList.add(user);
					}
					// The page object is reused with only its list swapped, so its other fields
					// stay as the service returned them.
					listPage.setDatas(mList);
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_PERSON_SUCCEED, listPage);
				} else {
					// The handler gets the filled ResultObject rather than a page.
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_PERSON_FAILED, result);
				}
			}

		});
	}

	/**
	 * Same flow and same codes (MSG_QUERY_NEARBY_PERSON_SUCCEED/MSG_QUERY_NEARBY_PERSON_FAILED) as searchNearbyPersonAll, but only male users are
	 * queried.
	 */
	public void searchNearbyPersonMale(final City city, final int page,
			final int pageSize, final double lot, final double lat,
			VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		// Only the service call differs from searchNearbyPersonAll. Removing the logged-in user
		// and marking friends work the same way.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();
				IMFriendsDao dao = IMFriendsDao.defaultFriendsDao();
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				
				// As in the other person searches, a null page means failure.
				NearbyPersonPageList listPage = service.queryNearbyPersonMale(city, page, pageSize,
						lot, lat, result);
				if (listPage != null) {
					List<VelremexUser> mList = new ArrayList<VelremexUser>();
					List<VelremexUser> list = listPage.getDatas();
					for (VelremexUser user : list) {
						String username = user.getUsername();
						if (username.equals(uname)) continue;
						user.setFriend(dao.isFriends(username));
						mList.add(user);
					}
					listPage.setDatas(mList);
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_PERSON_SUCCEED, listPage);
				} else {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_PERSON_FAILED, result);
				}
			}

		});
	}

	/**
	 * Same flow and same codes (MSG_QUERY_NEARBY_PERSON_SUCCEED/MSG_QUERY_NEARBY_PERSON_FAILED) as searchNearbyPersonAll, but only female users are
	 * queried.
	 */
	public void searchNearbyPersonFemale(final City city, final int page,
			final int pageSize, final double lot, final double lat,
			VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		// Only the service call differs from searchNearbyPersonAll. Removing the logged-in user
		// and marking friends work the same way.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();
				IMFriendsDao dao = IMFriendsDao.defaultFriendsDao();
				String uname = IMAuthorizationData.getLoginInfo().getUsername();
				
				// As in the other person searches, a null page means failure.
				NearbyPersonPageList listPage = service.queryNearbyPersonFemale(city, page, pageSize,
						lot, lat, result);
				if (listPage != null) {
					List<VelremexUser> mList = new ArrayList<VelremexUser>();
					List<VelremexUser> list = listPage.getDatas();
					for (VelremexUser user : list) {
						String username = user.getUsername();
						if (username.equals(uname)) continue;
						user.setFriend(dao.isFriends(username));
						mList.add(user);
					}
					listPage.setDatas(mList);
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_PERSON_SUCCEED, listPage);
				} else {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_PERSON_FAILED, result);
				}
			}

		});
	}

	/**
	 * Codes are MSG_QUERY_NEARBY_JOURNEY_SUCCEED with the page or MSG_QUERY_NEARBY_JOURNEY_FAILED with the result. Unlike the person searches, the page is
	 * passed on unfiltered.
	 */
	public void searchNearbyJourneyFuture(final int page, final int pageSize,
			final double lot, final double lat, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		// No friends store or login name is read here, because journey pages are not rewritten.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();

				// The service method is called by its name as it stands. A null page is failure.
				NearbyJourneyPageList listPage = service.queryNearbyJourneyFutrue(
						page, pageSize, lot, lat, result);
				if (listPage != null) {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_JOURNEY_SUCCEED, listPage);
				} else {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_JOURNEY_FAILED, result);
				}
			}

		});
	}

	/**
	 * Shares codes MSG_QUERY_NEARBY_JOURNEY_SUCCEED/MSG_QUERY_NEARBY_JOURNEY_FAILED with searchNearbyJourneyFuture, so the handler cannot tell the two
	 * replies apart by code.
	 */
	public void searchNearbyJourneyIng(final int page, final int pageSize,
			final double lot, final double lat, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		// Same flow as searchNearbyJourneyFuture. Only the service call differs.
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();
				NearbyJourneyPageList listPage = service.queryNearbyJourneyIng(
						page, pageSize, lot, lat, result);
				if (listPage != null) {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_JOURNEY_SUCCEED, listPage);
				} else {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_JOURNEY_FAILED, result);
				}
			}

		});
	}

	/**
	 * Codes are MSG_QUERY_NEARBY_GROUP_SUCCEED with the group page or MSG_QUERY_NEARBY_GROUP_FAILED with the result.
	 */
	public void searchNearbyGroup(final int page, final int pageSize,
			final double lot, final double lat, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();
				// A null group page means failure, and the page is otherwise passed on as
				// returned.
				NearbyGroupPageList listPage = service.queryNearbyGroup(page,
						pageSize, lot, lat, result);
				if (listPage != null) {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_GROUP_SUCCEED, listPage);
				} else {
					sendMessage(IMessageDefine.MSG_QUERY_NEARBY_GROUP_FAILED, result);
				}
			}

		});
	}

	/**
	 * This runs through executeTaskInNewThread instead of executeTask. Only the bare code MSG_POST_LOCATION_SUCCEED or
	 * MSG_POST_LOCATION_FAILED is sent; the ResultObject is never delivered.
	 */
	public void uploadLocation(final double lot, final double lat,
			VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		SyncTaskExecutor.executeTaskInNewThread(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();
				// The service reports only a boolean, so each branch sends a code with no payload.
				boolean success = service.uploadLocation(lot, lat, result);
				if (success) {
					sendMessage(IMessageDefine.MSG_POST_LOCATION_SUCCEED);
				} else {
					sendMessage(IMessageDefine.MSG_POST_LOCATION_FAILED);
				}
			}

		});
	}

	/**
	 * Code MSG_QUERY_CITY_SUCCEED carries the city list for the given pid, and code MSG_QUERY_CITY_FAILED carries the result on
	 * failure.
	 */
	public void searchCity(final int pid, VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				NearbyService service = mService;
				ResultObject result = mResultObject.clone();
				// Only null counts as failure. An empty list is still sent with
				// MSG_QUERY_CITY_SUCCEED.
				List<City> cityList = service.queryCity(pid, result);
				if (cityList != null) {
					sendMessage(IMessageDefine.MSG_QUERY_CITY_SUCCEED, cityList);
				} else {
					sendMessage(IMessageDefine.MSG_QUERY_CITY_FAILED, result);
				}
			}

		});
	}

	/**
	 * Nothing is released here, so _instance and its service stay in place after this call.
	 */
	@Override
	public void unInitialize() {

	}

}
