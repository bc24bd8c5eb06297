/*
 * Base for tasks that read cached data first and then, when the network is connected, query a web
 * API, posting codes to the task's handler. process is guarded by begin(): it calls
 * onQueryDbCache, checks connectivity, then either sends ERROR_HTTP_EXECUTE or passes a clone of
 * the shared static ResultObject to onQueryWebApi.
 */
package com.velremex.asynctask;

import android.util.Log;

import com.velremex.bean.ResultObject;
import com.velremex.config.GlobalConstants;

import org.zw.android.framework.util.NetworkUtil;

public abstract class AsyncCacheTask extends AsyncTask {
	private static final ResultObject mResult = new ResultObject();

	public AsyncCacheTask(BaseHandler handler) {
		super(handler);
	}

	/**
	 * 查询数据库缓存
	 */
	public abstract void onQueryDbCache();

	/**
	 * 查询网络返回结果
	 */
	public abstract void onQueryWebApi(ResultObject result);

	protected final boolean isNetworkEnable() {
		return NetworkUtil.isNetworkConnected();
	}

	@Override
	public final boolean onStart() {
		return true;
	}

	@Override
	public final void process() {
		if (!begin()) {
			// When begin() refuses, only a warning is logged and no message, not even END_TASK, is
			// sent.
			Log.w(TAG, "zhouwei : 任务不能多次执行");
			return;
		}

		onQueryDbCache();

		boolean connected = isNetworkEnable();
		try {
			if (!connected) {
				sendMessage(GlobalConstants.ERROR_HTTP_EXECUTE);
				return;
			}
			ResultObject mTemp = mResult.clone();
			onQueryWebApi(mTemp);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Sent on every path after begin(): offline (after ERROR_HTTP_EXECUTE), success and exception.
			sendMessage(BaseHandler.END_TASK);
		}
	}

}
