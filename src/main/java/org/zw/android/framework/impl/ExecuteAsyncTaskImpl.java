/*
 * Runs IAsyncTask jobs on one of three routes: a pool of five threads, a fresh thread per task, or
 * one serial thread. submit calls onStart on the caller's thread. Only when it returns true is the
 * task wrapped in a Worker, tracked in mWorkers until its run ends, so cancelAll reaches every
 * queued or running task. shutdown cancels those, stops both executors and clears the shared
 * default.
 */
package org.zw.android.framework.impl;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zw.android.framework.IExecuteAsyncTask;

/**
 * 异步任务执行器: onStart runs on the calling thread; when it returns true, onProcessing and
 * onFinish run on a worker thread (a pool, a new thread, or one serial thread).
 */
public final class ExecuteAsyncTaskImpl implements IExecuteAsyncTask {

	private static ExecuteAsyncTaskImpl _default;

	private final ExecutorService mPool = Executors.newFixedThreadPool(5);
	private final ExecutorService mSingle = Executors.newSingleThreadExecutor();
	private final Set<Worker> mWorkers = ConcurrentHashMap.newKeySet();

	public static synchronized ExecuteAsyncTaskImpl defaultSyncExecutor() {
		if (_default == null) {
			_default = new ExecuteAsyncTaskImpl();
		}
		return _default;
	}

	@Override
	public Worker executeTask(IAsyncTask task) {
		return submit(task, mPool);
	}

	@Override
	public Worker executeTaskInNewThread(IAsyncTask task) {
		return submit(task, null);
	}

	@Override
	public Worker executeSingleTask(IAsyncTask task) {
		return submit(task, mSingle);
	}

	private Worker submit(IAsyncTask task, ExecutorService executor) {
		final Worker worker = new Worker(task);
		// A false onStart returns a Worker that never runs and is never tracked.
		if (!task.onStart()) {
			return worker;
		}
		mWorkers.add(worker);
		Runnable job = new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} finally {
					// Removing in finally drops the worker from the set even when run throws.
					mWorkers.remove(worker);
				}
			}
		};
		if (executor == null) {
			new Thread(job, "ExecuteAsyncTask").start();
		} else {
			executor.execute(job);
		}
		return worker;
	}

	@Override
	public void cancelAll() {
		for (Iterator<Worker> it = mWorkers.iterator(); it.hasNext();) {
			it.next().cancel();
			it.remove();
		}
	}

	@Override
	public void shutdown() {
		cancelAll();
		mPool.shutdownNow();
		mSingle.shutdownNow();
		synchronized (ExecuteAsyncTaskImpl.class) {
			// Only the instance that is the current default clears it, so the next
			// defaultSyncExecutor call builds a fresh one.
			if (_default == this) {
				_default = null;
			}
		}
	}
}
