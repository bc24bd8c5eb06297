/*
 * Static front end that hands AsyncTask instances to the framework's default executor. The three
 * execute methods differ only in which executor call they make. Each one logs and returns null for
 * a null task; otherwise it stores the returned Worker on the task through setWorker and returns
 * it. executeSendMessageTask also runs the task in a new thread, but it ignores null without
 * logging and neither stores nor returns the Worker.
 */
package com.velremex.asynctask;

import com.velremex.utils.Logger;

import org.zw.android.framework.impl.ExecuteAsyncTaskImpl;
import org.zw.android.framework.impl.Worker;

public final class AsyncTaskExecutor {
	static final String TAG = "SyncTaskExecutor";

	private AsyncTaskExecutor() {
	}

	/**
	 * 同一个AsyncTask实例对象不能多次执行，所以调用该函数必须要new对象
	 */
	public static Worker executeTask(AsyncTask task) {
		Worker worker = null;
		if (task == null) {
			Logger.e(TAG, "executeTask----> task is null");
		} else {
			worker = ExecuteAsyncTaskImpl.defaultSyncExecutor().executeTask(task);
			task.setWorker(worker);
		}
		return worker;
	}

	/**
	 * 执行单个任务
	 */
	public static Worker executeSingleTask(AsyncTask task) {
		Worker worker = null;
		if (task == null) {
			Logger.e(TAG, "executeSingleTask----> task is null");
		} else {
			worker = ExecuteAsyncTaskImpl.defaultSyncExecutor().executeSingleTask(task);
			task.setWorker(worker);
		}
		return worker;
	}

	/**
	 * 在新线程中执行任务
	 * 
	 * @param task
	 *            执行任务
	 */
	public static Worker executeTaskInNewThread(AsyncTask task) {
		Worker worker = null;
		if (task == null) {
			Logger.e(TAG, "executeTaskInNewThread----> task is null");
		} else {
			worker = ExecuteAsyncTaskImpl.defaultSyncExecutor().executeTaskInNewThread(task);
			task.setWorker(worker);
		}
		return worker;
	}

	/**
	 * 执行一个发送消息的任务
	 * 
	 * @param task
	 *            执行任务
	 */
	public static void executeSendMessageTask(AsyncTask task) {
		if (task != null) {
			ExecuteAsyncTaskImpl.defaultSyncExecutor().executeTaskInNewThread(task);
		}
	}

	public static void shutdown() {
		ExecuteAsyncTaskImpl.defaultSyncExecutor().shutdown();
	}
}
