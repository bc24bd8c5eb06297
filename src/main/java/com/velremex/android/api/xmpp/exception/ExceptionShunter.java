/*
 * Routes exceptions to one of three handlers held in static fields: group exceptions, client IM
 * exceptions, and every other exception. Handlers are registered through setters and read by the
 * static shunting method, so a handler must be registered before exceptions of its kind are
 * shunted for them to be handled. All callers share the same handlers, and a later setter call
 * replaces an earlier handler.
 */
package com.velremex.android.api.xmpp.exception;

import com.velremex.android.api.xmpp.exception.client.VelremexIMException;
import com.velremex.android.api.xmpp.exception.client.VelremexIMExceptionHandler;
import com.velremex.android.api.xmpp.exception.muc.GroupException;
import com.velremex.android.api.xmpp.exception.muc.GroupExceptionHandler;
import com.velremex.android.api.xmpp.exception.normal.NormalExceptionHandler;

import java.util.logging.Logger;

/**
 * 异常分流器,分为三类:
 * 1.	（GroupException）群相关异常
 * 2.	（VelremexIMException）正常消息异常
 * 3.	（Exception）其他异常
 * 
 */
public class ExceptionShunter {

	/**群异常分流器*/
	private static GroupExceptionHandler groupExceptionHandler;
	/**正常消息异常分流器*/
	private static VelremexIMExceptionHandler exceptionHandler;
	
	/**其他异常分流器*/
	private static NormalExceptionHandler  normalExceptionHandler;

	/**
	 * java.util.logging logger used only for the missing-handler warnings.
	 */
	private final static Logger log = Logger.getLogger(ExceptionShunter.class.getName());

	/**
	 * Unlike the other two setters this is an instance method, so an ExceptionShunter instance is
	 * needed to register the group handler, though it still sets the shared static field.
	 */
	public void setGroupExceptionHandler(GroupExceptionHandler handler) {
		ExceptionShunter.groupExceptionHandler = handler;
	}

	public static void setExceptionHandler(VelremexIMExceptionHandler _exceptionHandler) {
		ExceptionShunter.exceptionHandler = _exceptionHandler;
	}

	public static void setNormalExceptionHandler(NormalExceptionHandler _normalExceptionHandler) {
		ExceptionShunter.normalExceptionHandler = _normalExceptionHandler;
	}

	/**
	 * The first matching type wins: GroupException, then VelremexIMException, then any other
	 * Exception. When no handler is registered for the matched kind, only a warning is logged and
	 * the exception goes no further.
	 */
	public static void shunting(Exception e) {
		// A null e matches none of the instanceof tests and is ignored without a warning.
		if (e instanceof GroupException) {
			if (groupExceptionHandler == null) {
				log.warning("GroupExceptionHanlder have not been init!");
			} else {
				groupExceptionHandler.handle((GroupException) e);
			}
		} else if (e instanceof VelremexIMException) {
			if (exceptionHandler == null) {
				log.warning("ItravelIMExceptionHanlder have not been init!");
			} else {
				exceptionHandler.handle((VelremexIMException) e);
			}
		} else if (e instanceof Exception) {
			if (normalExceptionHandler == null) {
				log.warning("NormalExceptionHandler have not been init!");
			} else {
				normalExceptionHandler.handle(e);
			}
		}
	}
}
