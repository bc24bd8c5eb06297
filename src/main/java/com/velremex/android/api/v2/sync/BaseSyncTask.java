package com.velremex.android.api.v2.sync;

import com.velremex.android.api.v2.config.VelremexConfig;

import org.zw.android.framework.IExecuteAsyncTask.IAsyncTask;
import org.zw.android.framework.impl.Worker;

/**
 * A task for SyncTaskExecutor: process() runs on a worker thread and reports to the handler (if
 * any) through sendMessage.
 */
public abstract class BaseSyncTask extends IAsyncTask {

	protected boolean debug = VelremexConfig.DEBUG;

	protected BaseHandler mBaseHandler;

	protected Worker mWorker;

	public BaseSyncTask() {
		this(null);
	}

	public BaseSyncTask(BaseHandler handler) {
		mBaseHandler = handler;
	}

	/**
	 * The handler gets the worker too, so its progress dialog can cancel the task.
	 */
	public final void setWorker(Worker worker) {
		mWorker = worker;
		if (mBaseHandler != null) {
			mBaseHandler.setWorker(worker);
		}
	}

	public final void sendMessage(int what) {
		if (mBaseHandler != null) {
			mBaseHandler.sendMessage(what);
		}
	}

	public final void sendMessage(int what, Object object) {
		if (mBaseHandler != null) {
			mBaseHandler.sendMessage(what, object);
		}
	}

	@Override
	public final Object onProcessing() {
		process();
		return null;
	}

	public abstract void process();
}
