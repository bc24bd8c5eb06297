package com.velremex.android.api.v2.web.service;

import android.util.Log;

import com.velremex.android.api.ActivityItem;
import com.velremex.android.api.Journey;
import com.velremex.android.api.Schedule;
import com.velremex.android.api.VelremexGroup;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.AbstractComponent;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.api.v2.im.local.IMGroupsDao;
import com.velremex.android.api.v2.sync.NetworkSyncTask;
import com.velremex.android.api.v2.sync.SyncTaskExecutor;
import com.velremex.android.api.v2.sync.task.CacheSyncTask;
import com.velremex.android.api.v2.sync.task.VelremexHandler;
import com.velremex.android.api.v2.web.local.ScheduleDao;
import com.velremex.android.api.v2.web.proxy.JourneyService;
import com.velremex.android.api.v2.web.proxy.ScheduleService;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.io.File;
import java.util.List;

/**
 * Schedule singleton. It reads from the server through ScheduleService and keeps a local copy
 * through ScheduleDao.
 */
public final class ScheduleComponent extends AbstractComponent {

	static String TAG = "ScheduleComponent";

	private static ScheduleComponent _instance;
	/*
	 * 缓存管理器,用于本地缓存日程
	 */
	private ScheduleDao mCache;
	/*
	 * 网络管理器,用于到服务器查询日程
	 */
	private ScheduleService mService;

	private ScheduleComponent() {
		mCache = ScheduleDao.defaultScheduleDao();
		mService = new ScheduleService();
	}

	/**
	 * 日程管理器单例
	 * 
	 * @return
	 */
	public static ScheduleComponent defaultComponent() {
		if (_instance == null)
			_instance = new ScheduleComponent();
		return _instance;
	}

	/**
	 * 查询日程列表
	 * 
	 * @param journeyId
	 *            - 行程id
	 * @param handler
	 *            -此操作的处理器
	 */
	public void queryScheduleList(final long journeyId, final VelremexHandler handler) {
		// An invalid id is reported at once with MSG_ERROR_COMMON_PARAMETER on the caller's thread, and no task is
		// started. Zero counts as invalid here.
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		} else if (journeyId <= 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		// 到服务器查询日程列表
		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// 服务管理器
				ScheduleService service = mService;
				// 结果对象
				ResultObject result = mResultObject.clone();
				// 行程服务
				JourneyService journeyService = JourneyComponent.defaultComponent().defaultJourneyService();
				// 查询行程
				Journey bean = journeyService.queryJourneyInfo(journeyId, result);
				if (bean != null) {
					// 查询行程中日程列表
					result.clear();
					List<Schedule> list = service.queryScheduleList(bean.getId(), result);
					// A failed schedule query still leads to code MSG_JOURNEY_INFO_SUCCEED. The journey is simply sent
					// without a new schedule list, and that failure never reaches the handler.
					if (list != null) {
						bean.setScheduleList(list);
					}
					// 取消进度对话框
					notifyDialogDismiss();
					// 通知结果
					sendMessage(IMessageDefine.MSG_JOURNEY_INFO_SUCCEED, bean);
					
					// The handler already has the journey before the local group row is updated.
					updateJourneyGroup(bean);
				} else {
					// 通知错误
					sendMessage(IMessageDefine.MSG_JOURNEY_INFO_FAILED, result);
				}
			}

		});
	}

	/**
	 * 查询指定日程列表
	 * @param journey
	 * @param handler
	 */
	public void queryScheduleList(final Journey journey, final VelremexHandler handler) {
		// CacheSyncTask decides whether onQueryCache or onQueryService runs. Both paths report
		// with codes MSG_JOURNEY_INFO_SUCCEED and MSG_JOURNEY_INFO_FAILED.
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		} else if (journey == null || journey.getId() == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		// 根据需要从本地或者服务器查询日程列表
		SyncTaskExecutor.executeTaskInNewThread(new CacheSyncTask(handler, true) {

			@Override
			public void onQueryCache() {
				// 本地缓存管理器
				ScheduleDao cache = mCache;
				// The cache fills the passed journey in place, so code MSG_JOURNEY_INFO_SUCCEED sends back the caller's
				// own object.
				boolean sucess = cache.queryJourneySchedule(journey);
				if (sucess) {
					// 取消进度对话框
					notifyDialogDismiss();
					// 通知查询成功
					sendMessage(IMessageDefine.MSG_JOURNEY_INFO_SUCCEED, journey);
				} else {
					ResultObject result = mResultObject.clone();
					// A cache miss sends a fixed "query failed" text, not a server error.
					result.setContent("查询失败");
					sendMessage(IMessageDefine.MSG_JOURNEY_INFO_FAILED, result);
				}
			}

			@Override
			public void onQueryService(ResultObject result) {
				// 本地缓存管理器
				ScheduleDao cache = mCache;
				// 服务管理器
				ScheduleService service = mService;
				// 行程服务
				JourneyService journeyService = JourneyComponent.defaultComponent().defaultJourneyService();
				// 当前用户名
				String uname = IMAuthorizationData.getUsername();
				// 查询行程
				Journey bean = journeyService.queryJourneyInfo(journey, result);
				if (bean != null) {
					// 查询行程中日程列表
					result.clear();
					List<Schedule> list = service.queryScheduleList(bean.getId(), result);
					if (list != null) {
						bean.setScheduleList(list);
					}
					// 取消进度对话框
					notifyDialogDismiss();
					// 通知结果
					sendMessage(IMessageDefine.MSG_JOURNEY_INFO_SUCCEED, bean);
					
					// The group row is updated after code MSG_JOURNEY_INFO_SUCCEED is sent and before the cache write.
					// The cache write uses the name read when this method started.
					updateJourneyGroup(bean);
					
					// 放入缓存
					cache.updateJourneySchedule(uname, bean);
				} else {
					// 通知错误
					sendMessage(IMessageDefine.MSG_JOURNEY_INFO_FAILED, result);
				}
			}

		});
	}

	/**
	 * 更新行程组的信息
	 * @param bean
	 */
	private void updateJourneyGroup(Journey bean) {
		// This only does something when the journey has a group name and that group already exists
		// locally for the current user. The journey's title, remark, background image and icon are
		// then copied onto the group.
		IMGroupsDao groupDao = IMGroupsDao.defaultGroupsDao();
		String username = IMAuthorizationData.getUsername();

		String groupname = bean.getGroupname();
		if (!StringUtils.isEmpty(groupname)) {
			VelremexGroup group = groupDao.queryGroup(JIDUtils.getName(groupname), username);
			if (group != null) {
				group.setNaturalname(bean.getTitle());
				group.setDescription(bean.getRemark());
				group.setBgimage(bean.getBgimage());
				group.setIcon(bean.getIcon());
				groupDao.updateVelremexGroup(group);
			}
		}
	}

	/**
	 * 移除日程
	 * 
	 * @param scheduleId
	 *            - 日程id
	 * @param handler
	 *            -此操作的处理器
	 */
	public void deleteSchedule(final long scheduleId, final VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		} else if (scheduleId < 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// 结果对象
				ResultObject result = mResultObject.clone();
				// 服务管理器
				ScheduleService service = mService;
				// 请求删除
				boolean noerror = service.deleteSchedule(scheduleId, result);
				if (noerror) {
					// 通知成功
					sendMessage(IMessageDefine.MSG_SCHEDULE_DELETE_SUCCEED);
				} else {
					// 通知错误
					sendMessage(IMessageDefine.MSG_SCHEDULE_DELETE_FAILED, result);
				}
			}

		});
	}

	/**
	 * 保存日程信息
	 * 
	 * @param schedule
	 *            - 日程
	 * @param handler
	 *            -此操作的处理器
	 */
	public void saveSchedule(final Schedule schedule, final VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		} else if (schedule == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// 结果对象
				ResultObject result = mResultObject.clone();
				// 服务管理器
				ScheduleService service = mService;
				// 请求保存日程
				boolean noerror = service.saveSchedule(schedule, result);
				if (noerror) {
					// 通知成功
					sendMessage(IMessageDefine.MSG_SCHEDULE_SAVE_SUCCEED);
				} else {
					// 通知错误
					sendMessage(IMessageDefine.MSG_SCHEDULE_SAVE_FAILED, result);
				}
			}

		});
	}

	/**
	 * 保存活动信息
	 * 
	 * @param item
	 *            - 活动
	 * @param voice
	 *            - 语音文件
	 * @param handler
	 *            -此操作的处理器
	 */
	public void saveScheduleActivityItem(final ActivityItem item, final File voice, final VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		} else if (item == null) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// 结果对象
				ResultObject result = mResultObject.clone();
				// 服务管理器
				ScheduleService service = mService;
				// 保存活动信息
				ActivityItem bean = service.saveScheduleActivityItem(item, voice, result);
				// The saved item returned by the service is discarded. Success is reported only as
				// the bare code MSG_SCHEDULE_ACTIVITY_SAVE_SUCCEED.
				if (bean != null) {
					// 通知成功
					sendMessage(IMessageDefine.MSG_SCHEDULE_ACTIVITY_SAVE_SUCCEED);
				} else {
					// 通知错误
					sendMessage(IMessageDefine.MSG_SCHEDULE_ACTIVITY_SAVE_FAILED, result);
				}
			}

		});
	}

	/**
	 * 移除日程活动
	 * 
	 * @param itemId
	 *            - 活动id
	 * @param handler
	 *            -此操作的处理器
	 */
	public void deleteScheduleItem(final long itemId, final VelremexHandler handler) {
		if (handler == null) {
			Log.e(TAG, "VelremexHandler is null");
			return;
		} else if (itemId < 0) {
			handler.sendMessage(IMessageDefine.MSG_ERROR_COMMON_PARAMETER);
			return;
		}

		SyncTaskExecutor.executeTask(new NetworkSyncTask(handler) {

			@Override
			public void dispose() {
				// 结果对象
				ResultObject result = mResultObject.clone();
				// 服务管理器
				ScheduleService service = mService;
				// 请求删除
				boolean noerror = service.deleteScheduleItem(itemId, result);
				if (noerror) {
					// 通知成功
					sendMessage(IMessageDefine.MSG_SCHEDULE_ACTIVITY_DELETE_SUCCEED);
				} else {
					// 通知错误
					sendMessage(IMessageDefine.MSG_SCHEDULE_ACTIVITY_DELETE_FAILED, result);
				}
			}

		});
	}

	@Override
	public void unInitialize() {
		// 无需资源回收
	}

}
