/*
 * Static entry point that passes every exception unchanged to ExceptionShunter.shunting.
 */
package com.velremex.android.api.xmpp.init;

import com.velremex.android.api.xmpp.exception.ExceptionShunter;

public class ExceptionManager {
	public static void doEx(Exception ex){
		ExceptionShunter.shunting(ex);
	}
}
