/*
 * Static logging front end that forwards to the Logger given to setLogger; while none is set, info
 * goes to standard out and errors to standard error, with the stack trace printed after the
 * message and a tab.
 */
package org.jivesoftware.smack;

public class LogAdapter {
	private static Logger log = null;
	public static void setLogger(Logger log){
		LogAdapter.log = log;
	}
	
	public static void info(String info){
		if(log != null)
			log.info(info);
		else
			System.out.println(info);
	}
	
	public static void error(String error){
		if(log != null)
			log.error(error);
		else
			System.err.println(error);
	}
	
	public static void error(Throwable e,String error){
		if(log != null)
			log.error(e,error);
		else{
			System.err.print(error+"\t");
			e.printStackTrace();
		}
	}
}
