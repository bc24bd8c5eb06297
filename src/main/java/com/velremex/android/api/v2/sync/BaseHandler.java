/*
 * Base for Android handlers that receive status messages from sync tasks. It holds the Worker that
 * runs the current task, posts codes with optional payloads to its own queue, and leaves
 * subclasses to report whether a connection is in progress.
 */
package com.velremex.android.api.v2.sync;

import android.os.Handler;
import android.os.Message;

import org.zw.android.framework.impl.Worker;

public abstract class BaseHandler extends Handler {

	public static final int CONNECT_START = 0x0FFFFFF1;

	public static final int CONNECT_END = 0x0FFFFFF2;

	public static final int UNKOWN_ERROR = -0x000003E9;

	protected Worker mWorker;

	public final Worker getWorker() {
		return mWorker;
	}

	public final void setWorker(Worker worker) {
		mWorker = worker;
	}

	/**
	 * The message is posted to this handler's own looper, so handleMessage runs on that thread,
	 * not on the caller's thread.
	 */
	public final void sendMessage(int what) {
		Message lMessage = this.obtainMessage(what);
		lMessage.sendToTarget();
	}

	public final void sendMessage(int what, Object object) {
		Message lMessage = this.obtainMessage(what, object);
		lMessage.sendToTarget();
	}

	public abstract boolean isConnecting();
	
}
