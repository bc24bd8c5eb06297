package com.velremex.android.api.v2.sync.task;

import com.velremex.android.api.util.NetworkUtil;
import com.velremex.android.api.v2.ConstantsDefine;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.sync.BaseSyncTask;

public abstract class SyncCacheTask extends BaseSyncTask {

	private static final ResultObject mResult = new ResultObject();

	public SyncCacheTask(VelremexHandler handler) {
		super(handler);
		// Turns the progress dialog off on this handler. It stays off for later tasks that share
		// the handler.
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
		// The cache is queried before the network check, so cached data is delivered even when
		// offline.
		this.sendMessage(4);
		// 请求数据缓存
		this.onQueryCache();

		// 判断是否有网络
		boolean isNetworkEnable = this.isNetworkEnable();

		// Exceptions are only printed. Message 5 is always sent after message 4.
		try {
			// 没有网络,返回
			if(!isNetworkEnable) {
				// NO NETWORK
				ResultObject result = ConstantsDefine.createErrorResult(4098);
				this.sendMessage(4098, result);
			} else {
				// 有网络,请求数据.
				this.sendMessage(6);

				ResultObject result = mResult.clone();
				// 请求网络数据
				this.onQueryService(result);

				this.sendMessage(7);
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}finally{
			this.sendMessage(5);
		}
	}

	public abstract void onQueryCache();

	public abstract void onQueryService(ResultObject result);

}
