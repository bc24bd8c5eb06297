/*
 * Callback for connectivity changes: disconnect when no network is available, resume when one
 * returns.
 */
package com.velremex.android.ui.netstate;

/**
 * Description:监听网络变化<br/>
 */
public interface NetworkListener
{
	public void disconnect();

	public void resume();
}
