package com.velremex.android.api.v2;

/**
 * Base of the singleton components in web.service. Each task fills its own clone of
 * mResultObject.
 */
public abstract class AbstractComponent {

	protected final ResultObject mResultObject = new ResultObject();

	/**
	 * Releases what the component holds.
	 */
	public abstract void unInitialize();
}
