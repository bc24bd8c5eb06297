/*
 * Runs one network job on a handler-backed task and turns its outcome into handler messages.
 * process calls dispose, maps a thrown exception to an error code, and always posts CONNECT_END
 * afterwards.
 */
package com.velremex.android.api.v2.sync;

import com.velremex.android.api.exception.ApiException;

public abstract class NetworkSyncTask extends BaseSyncTask {

	public NetworkSyncTask(BaseHandler handler) {
		super(handler);
	}

	@Override
	public boolean onStart() {
		if(mBaseHandler != null) {
			// When the handler already reports a connection, this returns false and posts no
			// CONNECT_START. With no handler, the task starts without any message.
			boolean isRunning = this.mBaseHandler.isConnecting();
			if(!isRunning) {
				this.sendMessage(BaseHandler.CONNECT_START);
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public final void process() {
		try {
			this.dispose();
		} catch(ApiException exception) {
			// The exception's own error code becomes the message code, with the exception as its
			// payload.
			this.sendMessage(exception.getErrorCode(), exception);
		} catch(Exception exception) {
			this.sendMessage(BaseHandler.UNKOWN_ERROR, exception);
		} finally {
			this.notifyDialogDismiss();
		}
	}

	public final void notifyDialogDismiss() {
		this.sendMessage(BaseHandler.CONNECT_END);
	}

	public abstract void dispose();

}
