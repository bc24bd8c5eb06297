/*
 * Owns a daemon Timer, created when same-package code constructs this class, which unInitialize
 * cancels and releases.
 */
package com.velremex.android.ui.netstate;

import java.util.Timer;

public final class AlarmTaskExecutor
{
	static final String TAG = "AlarmTaskExecutor";
	private Timer mTimer;

	protected AlarmTaskExecutor()
	{
		mTimer = new Timer(true);
	}

	public void unInitialize()
	{
		mTimer.cancel();
		mTimer = null;
	}

}
