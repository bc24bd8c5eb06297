package com.velremex.android.api.xmpp.filetransfer;

import com.velremex.android.api.xmpp.handler.VelremexHandler;

import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * 文件接受代理接口
 */
public interface FileReceiveHandler extends VelremexHandler {

	
	/**
	 * 文件接收的代理，在这里处理 
	 * 
	 * @param request
	 * @return
	 */
	public ReceiveResult fileReceivedDeal(IncomingFileTransfer request);

	
	/**
	 * 接收完成后处理的Handler
	 * @param request
	 */
	public void doneHandler(IncomingFileTransfer request);
	
	
	/**
	 * 导致接收的代理未完成接收
	 * @param request
	 */
	public void unDoneHandler(IncomingFileTransfer request);
}
