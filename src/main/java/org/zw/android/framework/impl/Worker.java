package org.zw.android.framework.impl;

import org.zw.android.framework.IExecuteAsyncTask.IAsyncTask;

/**
 * 一个提交执行的异步任务, 可以取消.
 */
public final class Worker {

	private final IAsyncTask mTask;
	private volatile Thread mThread;
	private volatile boolean mCancelled;
	private volatile boolean mDone;

	Worker(IAsyncTask task) {
		mTask = task;
	}

	/**
	 * 取消任务: a task still waiting never runs, a running one is interrupted; either gets
	 * onCancel. A finished task is left alone.
	 */
	public void cancel() {
		synchronized (this) {
			if (mDone || mCancelled) {
				return;
			}
			mCancelled = true;
			Thread thread = mThread;
			if (thread != null) {
				thread.interrupt();
			}
		}
		mTask.onCancel();
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/** Runs the task on the calling (worker) thread. */
	void run() {
		if (mCancelled) {
			return;
		}
		mThread = Thread.currentThread();
		try {
			Object value = mTask.onProcessing();
			synchronized (this) {
				if (mCancelled) {
					return;
				}
				mDone = true;
			}
			mTask.onFinish(value);
		} catch (Exception e) {
			e.printStackTrace();
			mTask.onException();
		} finally {
			synchronized (this) {
				mDone = true;
				mThread = null;
			}
		}
	}
}
