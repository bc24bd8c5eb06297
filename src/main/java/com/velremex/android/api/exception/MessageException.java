/*
 * Exception for client messaging failures. The message-only form uses code 0 and the INTERNAL
 * type, and the form with a cause sets CLIENT_IM_ERROR; the remark is always empty.
 */
package com.velremex.android.api.exception;

/***
 * 客户端消息异常
 * 
 */
public class MessageException extends ApiException {
	private static final long serialVersionUID = 1823662724844475815L;
	
	public MessageException(String message) {
		super(message, ApiException.ApiExceptionType.INTERNAL, 0, "");
	}
	

	
	public MessageException(String message, ApiException.ApiExceptionType exceptionType, int errorCode) {
		super(message, exceptionType, errorCode, "");
	}
	
	public MessageException(String message,Throwable t) {
		super(message, ApiException.ApiExceptionType.INTERNAL, ApiException.CLIENT_IM_ERROR, t, "");
	}
}
