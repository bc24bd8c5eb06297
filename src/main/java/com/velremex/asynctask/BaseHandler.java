package com.velremex.asynctask;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import org.zw.android.framework.impl.Worker;

/**
 * Handler that tasks post their start, end and error codes to. END_TASK and START_TASK must stay
 * distinct from the error codes and from the ERROR_HTTP_EXECUTE that tasks send.
 */
public abstract class BaseHandler extends Handler {
	public static final int ERROR_NETOWRK = -1000;
	public static final int UNKOWN_ERROR = -1001;
	/** 结束一项任务 */
	public static final int END_TASK = 268435442;
	/** 开始一项任务 */
	public static final int START_TASK = 268435441;

	protected Worker mWorker;

	public BaseHandler() {
		// Leaves the context null, so getContext() can return null.
		this(null);
	}

	protected Context mContext;

	public BaseHandler(Context context) {
		mContext = context;
	}

	public final Worker getWorker() {
		return mWorker;
	}

	public final void setWorker(Worker worker) {
		mWorker = worker;
	}

	public final Context getContext() {
		return mContext;
	}

	public final void sendMessage(int what) {
		// obtainMessage ties the message to this handler, so it is handled on this handler's
		// looper thread, not the sender's.
		obtainMessage(what).sendToTarget();
	}

	public final void sendMessage(int what, Object object) {
		obtainMessage(what, object).sendToTarget();
	}

	public abstract boolean isConnecting();

	/** 执行异步任务时显示进度文字 */
	public abstract void setMessageText(String text);

	/**
	 *  执行异步任务时显示自定义的进度条
	 */
	public abstract void setProgressView(View progress);

	/**
	 *  默认进度条是否可被关闭
	 */
	public abstract void showProgressDialog(boolean showClosed);
}
