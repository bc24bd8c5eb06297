/*
 * Maps XMPP message categories to integer codes and back; parserType recognises codes 1 to 5, and
 * any other value, 1000 included, falls through to UNKOWN.
 */
package com.velremex.android.im;

public enum XMPPType {
	PERSONAL_CHAT(1),GROUP_CHAT(2),SYSTEM(3),DYNAMIC(4),PUSH(5),UNKOWN(1000);
	private int type;
	XMPPType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	public static XMPPType parserType(int type){
		return type == PERSONAL_CHAT.getType() ? PERSONAL_CHAT : 
				type == GROUP_CHAT.getType() ? GROUP_CHAT:
				type == SYSTEM.getType() ? SYSTEM :
				type == DYNAMIC.getType() ? DYNAMIC :
				type == PUSH.getType() ? PUSH: UNKOWN;
	}
}
