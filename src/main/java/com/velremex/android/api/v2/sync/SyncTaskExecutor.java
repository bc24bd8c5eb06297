/*
 * Static entry points that hand tasks to the shared default executor of ExecuteAsyncTaskImpl. Each
 * method that returns a Worker also stores it on the task, so the task's handler can pass it to
 * its progress dialog.
 */
package com.velremex.android.api.v2.sync;

import android.util.Log;

import org.zw.android.framework.impl.ExecuteAsyncTaskImpl;
import org.zw.android.framework.impl.Worker;

public final class SyncTaskExecutor {

	static final String TAG = "SyncTaskExecutor";

	private SyncTaskExecutor() {
	}

	public static Worker executeTask(BaseSyncTask task) {
		// A null task is only logged here. Execution still continues.
		if(task == null) {
			Log.e(TAG, "executeTask----> task is null");
		}

		Worker worker = ExecuteAsyncTaskImpl.defaultSyncExecutor().executeTask(task);
		task.setWorker(worker);
		return worker;
	}

	public static Worker executeSingleTask(BaseSyncTask task) {
		if(task == null) {
			Log.e(TAG, "executeSingleTask----> task is null");
		}

		Worker worker = ExecuteAsyncTaskImpl.defaultSyncExecutor().executeSingleTask(task);
		task.setWorker(worker);
		return worker;
	}

	public static Worker executeTaskInNewThread(BaseSyncTask task) {
		if(task == null) {
			Log.e(TAG, "executeTaskInNewThread----> task is null");
		}

		Worker worker = ExecuteAsyncTaskImpl.defaultSyncExecutor().executeTaskInNewThread(task);
		task.setWorker(worker);
		return worker;
	}

	/**
	 * Unlike the methods above, this one ignores a null task, keeps no Worker and returns nothing.
	 */
	public static void executeSendMessageTask(BaseSyncTask task) {
		if(task != null) {
			ExecuteAsyncTaskImpl.defaultSyncExecutor().executeTaskInNewThread(task);
		}
	}

	/**
	 * This shuts down the one shared default executor that every method in this class uses.
	 */
	public static void shutdown() {
		ExecuteAsyncTaskImpl.defaultSyncExecutor().shutdown();
	}

}
