/*
 * Sink that LogAdapter forwards info and error messages to once it is installed.
 */
package org.jivesoftware.smack;

public interface Logger {
	public void info(String info);
	
	public void error(String error);
	
	public void error(Throwable e,String error);
}
