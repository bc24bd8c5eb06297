/*
 * Maps message send states to integer codes and back; parserType turns 2, 3 and 4 into their
 * constants, and any other value gives UNKOWN.
 */
package com.velremex.android.im;

public enum XMPPSendStatus {
	NEW(1),DOING(2),DONE(3),ERROR(4),UNKOWN(-1);
	private int status;
	XMPPSendStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return status;
	}
	
	public static XMPPSendStatus parserType(int type){
		return type == DOING.getStatus() ? DOING: 
				type == DONE.getStatus() ? DONE:
				type == ERROR.getStatus() ? ERROR : UNKOWN;
	}
}
