package com.velremex.asynctask;

import com.velremex.config.IMessageDefine;

import org.zw.android.framework.IExecuteAsyncTask.IAsyncTask;
import org.zw.android.framework.impl.Worker;

/**
 * A task for AsyncTaskExecutor: process() runs on a worker thread and reports to its handler (if
 * any) with the codes of IMessageDefine. A task whose handler already shows a connection is not
 * started.
 */
public abstract class AsyncTask extends IAsyncTask implements IMessageDefine {

	protected static final String TAG = "AsyncTask";

	protected final BaseHandler mHandler;

	protected Worker mWorker;

	private boolean mBegun;

	public AsyncTask() {
		this(null);
	}

	public AsyncTask(BaseHandler handler) {
		mHandler = handler;
	}

	/**
	 * The handler gets the worker too, so its progress dialog can cancel the task.
	 */
	public final void setWorker(Worker worker) {
		mWorker = worker;
		if (mHandler != null) {
			mHandler.setWorker(worker);
		}
	}

	@Override
	public boolean onStart() {
		return mHandler == null || !mHandler.isConnecting();
	}

	/**
	 * Marks the single run of this task and tells the handler it starts (START_TASK); false when
	 * it has run before.
	 */
	protected final synchronized boolean begin() {
		if (mBegun) {
			return false;
		}
		mBegun = true;
		sendMessage(BaseHandler.START_TASK);
		return true;
	}

	/**
	 * Tells the handler the task's work is shown (END_TASK), which closes its progress dialog.
	 */
	public final void notifyDismissDialog() {
		sendMessage(BaseHandler.END_TASK);
	}

	public final void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendMessage(what);
		}
	}

	public final void sendMessage(int what, Object object) {
		if (mHandler != null) {
			mHandler.sendMessage(what, object);
		}
	}

	@Override
	public final Object onProcessing() {
		process();
		return null;
	}

	public abstract void process();
}
