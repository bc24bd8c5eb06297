/*
 * Loads cached data first and then, when a network exists, queries the service, all between
 * MSG_SYNC_TASK_START and MSG_SYNC_TASK_END. With no network it posts a CLIENT_NETWORK_ERROR
 * result instead of querying. The constructor turns off the handler's progress dialog, so these
 * runs show no connect dialog.
 */
package com.velremex.android.api.v2.sync.task;

import com.velremex.android.api.exception.ApiException;
import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.ConstantsDefine;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.BaseSyncTask;

public abstract class SyncCacheTask extends BaseSyncTask {

	/**
	 * A shared template, cloned for each query so results are not shared between runs.
	 */
	private static final ResultObject mResult = new ResultObject();

	public SyncCacheTask(VelremexHandler handler) {
		super(handler);
		// This sets a flag on the handler itself, so later tasks that use the same handler also
		// show no dialog until it is turned back on.
		handler.showProgressDialog(false);
	}

	@Override
	public final boolean onStart() {
		return true;
	}

	protected final boolean isNetworkEnable() {
		return NetworkUtil.isNetworkConnected();
	}

	@Override
	public final void process() {
		this.sendMessage(IMessageDefine.MSG_SYNC_TASK_START);
		// 请求数据缓存
		this.onQueryCache();

		// 判断是否有网络
		boolean isNetworkEnable = this.isNetworkEnable();

		// Exceptions are only printed. Message MSG_SYNC_TASK_END is always sent after message MSG_SYNC_TASK_START.
		try {
			// 没有网络,返回
			if(!isNetworkEnable) {
				// NO NETWORK
				ResultObject result = ConstantsDefine.createErrorResult(ApiException.CLIENT_NETWORK_ERROR);
				// VelremexHandler lists this code among its error cases, so it shows the result
				// content in a toast.
				this.sendMessage(ApiException.CLIENT_NETWORK_ERROR, result);
			} else {
				// 有网络,请求数据.
				this.sendMessage(IMessageDefine.MSG_SYNC_NETWORK_TASK_START);

				ResultObject result = mResult.clone();
				// 请求网络数据
				this.onQueryService(result);

				// If onQueryService throws, this end message is skipped.
				this.sendMessage(IMessageDefine.MSG_SYNC_NETWORK_TASK_END);
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}finally{
			this.sendMessage(IMessageDefine.MSG_SYNC_TASK_END);
		}
	}

	public abstract void onQueryCache();

	public abstract void onQueryService(ResultObject result);

}
