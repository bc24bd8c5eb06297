/*
 * Runs as a thread that checks the transfer once a second. While the transfer is not done, it logs
 * the status and calls doneHandler on every check. Once isDone is true, it logs the final status
 * and calls unDoneHandler once.
 */
package com.velremex.android.api.xmpp.filetransfer;

import java.util.logging.Logger;

import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * 文件接收时监控文件接收的状态
 */
public class FileReceiveMonitor extends Thread {

	private static final Logger log = Logger.getLogger(FileReceiveMonitor.class
			.getName());

	/**
	 * 将要被检测的文件转移的对象
	 */
	private IncomingFileTransfer inTransfer;

	private FileReceiveHandler fileReceiveHandler;

	public FileReceiveMonitor(IncomingFileTransfer inTransfer,FileReceiveHandler fileReceiveHandler) {
		this.inTransfer = inTransfer;
		this.fileReceiveHandler = fileReceiveHandler;
	}

	@Override
	public void run() {

		while (!(inTransfer.isDone())) {
			log.info("Transfer State:" + inTransfer.getStatus());
			
			fileReceiveHandler.doneHandler(inTransfer);
			try {
				// An interrupt only prints its stack trace, and polling continues until the
				// transfer is done.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		log.info("Transfer State:" + inTransfer.getStatus());
		
		fileReceiveHandler.unDoneHandler(inTransfer);
	}

}
