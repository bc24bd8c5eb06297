/*
 * Adds no behaviour to BaseSyncTask and only exposes its two constructors, with or without a
 * handler.
 */
package com.velremex.android.api.v2.sync;

public abstract class NormalSyncTask extends BaseSyncTask {

	public NormalSyncTask() {
		 super();
	}

	public NormalSyncTask(BaseHandler handler) {
		super(handler);
	}
	
}
