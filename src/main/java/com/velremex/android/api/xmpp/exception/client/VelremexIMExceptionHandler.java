/*
 * Maps a VelremexIMException to a single no-argument callback chosen by its code, so a subclass
 * can react to each kind of client error. handle is final, so the code-to-callback mapping is
 * fixed and subclasses only supply the callbacks. The callbacks receive no message, cause or info,
 * so anything needing those details has to obtain them elsewhere.
 */
package com.velremex.android.api.xmpp.exception.client;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

/**
 * 正常消息异常处理器
 * 
 */
public abstract class VelremexIMExceptionHandler implements VelremexHandler{
	
	/**
	 * There is one callback per code in VelremexIMExceptionCode, except DEFAULT, which maps to
	 * defaultHandle. A subclass must implement every one.
	 */
	public abstract void file_receive();		
	public abstract void file_receive_create();		
	public abstract void file_receive_type(); 
	public abstract void file_receive_save(); 
	public abstract void file_receive_img_size(); 
	public abstract void file_send(); 
	public abstract void add_user();
	public abstract void connect_fail(); 
	public abstract void remove_user(); 
	public abstract void send_message_failed(); 
	public abstract void search_error(); 
	public abstract void img_send(); 
	public abstract void state_change_error(); 
	public abstract void add_group_failed(); 
	public abstract void vcard_load_error(); 
	public abstract void vcard_save_error(); 
	public abstract void remove_group_failed(); 
	public abstract void velremex_info_fail(); 
	public abstract void error_message(); 
	/**
	 * Runs for DEFAULT and for every code without its own case, such as 10 or 18.
	 */
	public abstract void defaultHandle();
	
	/**
	 * 按异常代码分发到对应的处理方法，代码在TotooleIMExceptionCode内声明
	 * @param e
	 */
	public final void handle(VelremexIMException e) {
		// Only e.code is read; for example, an exception built with code 17 calls
		// send_message_failed, while code 18 has no case and calls defaultHandle. A null e throws
		// NullPointerException here.
		switch (e.code) {
		case VelremexIMExceptionCode.FILE_RECEIVE:
			file_receive();		break;
		case VelremexIMExceptionCode.FILE_RECEIVE_CREATE:
			file_receive_create();		break;
		case VelremexIMExceptionCode.FILE_RECEIVE_TYPE:
			file_receive_type(); break;
		case VelremexIMExceptionCode.FILE_RECEIVE_SAVE:
			file_receive_save(); break;
		case VelremexIMExceptionCode.FILE_RECEIVE_IMG_SIZE:
			file_receive_img_size(); break;
		case VelremexIMExceptionCode.FILE_SEND:
			file_send(); break;
		case VelremexIMExceptionCode.ADD_USER:
			add_user();
			break ;
		case VelremexIMExceptionCode.CONNECT_FAIL :
			connect_fail();break;
		case VelremexIMExceptionCode.REMOVE_USER:	
			remove_user(); break;
		case VelremexIMExceptionCode.SEND_MESSAGE_FAILED:	
			send_message_failed(); break;
		case VelremexIMExceptionCode.SEARCH_ERROR:	
			search_error(); break;
		case VelremexIMExceptionCode.IMG_SEND:	
			img_send(); break;
		case VelremexIMExceptionCode.STATE_CHANGE_ERROR:	
			state_change_error(); break;
		case VelremexIMExceptionCode.ADD_GROUP_FAILED:	
			add_group_failed(); break;
		case VelremexIMExceptionCode.VCARD_LOAD_ERROR:	
			vcard_load_error(); break;
		case VelremexIMExceptionCode.VCARD_SAVE_ERROR:	
			vcard_save_error(); break;
		case VelremexIMExceptionCode.REMOVE_GROUP_FAILED:	
			remove_group_failed(); break;
		case VelremexIMExceptionCode.VELREMEX_INFO_FAIL:	
			velremex_info_fail(); break;
		case VelremexIMExceptionCode.ERROR_MESSAGE:	
			error_message(); break;
		// DEFAULT shares the default branch, so code 1 and unknown codes take the same path.
		case VelremexIMExceptionCode.DEFAULT:
		default:
			defaultHandle();break;
		}
	}
	

}
