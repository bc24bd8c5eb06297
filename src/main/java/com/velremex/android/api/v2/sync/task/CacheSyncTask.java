/*
 * Network task that queries the service when a connection exists and falls back to a cache query
 * otherwise. dispose returns at once if the handler already shows a connection. Otherwise it posts
 * CONNECT_START. Online, it runs onQueryService inside network start and end messages and posts
 * most result codes as errors. Offline, it calls onQueryCache only when useCache is set.
 * CONNECT_END is posted afterwards by the inherited process.
 */
package com.velremex.android.api.v2.sync.task;

import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.IMessageDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.BaseHandler;
import com.velremex.android.api.v2.sync.NetworkSyncTask;

public abstract class CacheSyncTask extends NetworkSyncTask {

	/**
	 * A shared template. Each run works on its own clone, so subclasses fill in a private copy.
	 */
	private static final ResultObject mResult = new ResultObject();

	private boolean mUseCache;

	public CacheSyncTask(BaseHandler handler, boolean useCache) {
		super(handler);
		this.mUseCache = useCache;
	}

	@Override
	public final boolean onStart() {
		// Always starts. The connecting check is done inside dispose instead.
		return true;
	}

	@Override
	public final void dispose() {
		boolean isRunning = false;

		if(mBaseHandler != null) {
			isRunning = mBaseHandler.isConnecting();
		}

		if(isRunning) {
			if(debug) {
				System.out.println("tester: <<<<<<<<<任务正在执行>>>>>>>>>");
			}
		} else {
			this.sendMessage(BaseHandler.CONNECT_START);

			boolean isNetwork = NetworkUtil.isNetworkConnected();

			if(isNetwork) {
				// service query begins
				this.sendMessage(IMessageDefine.MSG_SYNC_NETWORK_TASK_START);

				ResultObject result = mResult.clone();
				this.onQueryService(result);

				// codes 0 and 3 are not reported as errors
				int errorCode = result.getCode();
				if(errorCode != 0 && errorCode != 3) {
					// For example, a result code of 7 is posted as code 7 with the result as
					// payload. VelremexHandler then shows its content if 7 is one of its error
					// cases.
					this.sendMessage(errorCode, result);
				}

				// service query ends
				this.sendMessage(IMessageDefine.MSG_SYNC_NETWORK_TASK_END);
			} else if(mUseCache) {
				// With no network and useCache false, no query runs and only the connect start and
				// end messages are posted.
				this.onQueryCache();
			}
		}
	}

	public abstract void onQueryCache();

	public abstract void onQueryService(ResultObject result);

}
