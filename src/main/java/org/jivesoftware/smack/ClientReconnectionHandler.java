/*
 * Callbacks for connection loss: needReconnection decides whether to retry, and the others report
 * closure, login elsewhere and each attempt's outcome.
 */
package org.jivesoftware.smack;

public interface ClientReconnectionHandler {
	public boolean needReconnection();
	public void connectionClosed(Exception e);
	public void logonOnAnotherDevice();
	public void reconnecting(int attempts);
	public void reconnectionFailed(int attempts);
	public void reconnectionSuccessed();
}
