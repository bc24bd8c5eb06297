/*
 * Holds a group name with a type code, which is "0" (STABLE) by default or "1" (TEMP).
 */
package com.velremex.android.api.xmpp.chat.room.bean;

public class TypedGroup {

	public static final String STABLE = "0";
	public static final String TEMP = "1";
	
	public String groupname;
	public String type = STABLE;
	
	public TypedGroup(){
		
	}
	
}
