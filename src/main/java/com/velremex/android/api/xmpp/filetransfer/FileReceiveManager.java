/*
 * Handles an incoming file-transfer request as soon as the object is built. The request
 * description picks the route: images are accepted and passed to imageReceiveHandler, and files
 * are accepted and offered to fileReceiveHandler, which decides whether to save or reject them. A
 * saved file is written under fileRecivePath while a FileReceiveMonitor thread reports its
 * progress.
 */
package com.velremex.android.api.xmpp.filetransfer;

import com.velremex.android.api.xmpp.chat.ImageReceiveHandler;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;

import java.io.File;
import java.util.logging.Logger;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

/**
 * 处理收到的文件传输请求
 */
public class FileReceiveManager {

	private static final Logger log = Logger.getLogger(FileReceiveManager.class
			.getName());
	/**
	 * 选择接收接收不接收的handler
	 */
	private FileReceiveHandler fileReceiveHandler;
	/**
	 * 图片消息接受handler
	 */
	private ImageReceiveHandler imageReceiveHandler;

	/**
	 * 请求
	 */
	private FileTransferRequest request;

	/**
	 * 默认的接收路径
	 */
	private String fileRecivePath = "/img/";


	/**
	 * The whole transfer is decided inside the constructor, so calling setFileRecivePath afterward
	 * does not affect this request. The "/img/" default is always replaced by the argument, even
	 * when it is null.
	 */
	public FileReceiveManager(FileTransferRequest request,
			FileReceiveHandler fileReceiveHandler,
			ImageReceiveHandler imageReceiveHandler, String fileRecivePath)
			throws XMPPException, VelremexIMException {
		this.request = request;
		this.fileReceiveHandler = fileReceiveHandler;
		this.imageReceiveHandler = imageReceiveHandler;
		this.fileRecivePath = fileRecivePath;
		receiveManager();
	}

	public String getFileRecivePath() {
		return fileRecivePath;
	}

	public void setFileRecivePath(String fileRecivePath) {
		this.fileRecivePath = fileRecivePath;
	}

	/**
	 * The request description picks the route: "img" goes to imageReceiveHandler, "file" asks
	 * fileReceiveHandler whether to save, and anything else, including "position", throws
	 * VelremexIMException with code 5.
	 */
	public void receiveManager() throws VelremexIMException {
		/**
		 * transport type
		 */
		String descriptions = request.getDescription();

		if (FileTransportType.TRANSFER_TYPE_MESSAGE.equals(descriptions)) {

			// Images are accepted without asking fileReceiveHandler.
			imageReceiveHandler.handleImage(request.accept());

		} else if (FileTransportType.TRANSFER_TYPE_FILE.equals(descriptions)) {
			// The request is accepted before the handler is asked, so the handler receives the
			// live transfer object.
			IncomingFileTransfer inTransfer = request.accept();
			// 回调接口，实现接收or拒绝信任文件的操作功能
			ReceiveResult recevieResult = fileReceiveHandler.fileReceivedDeal(inTransfer);
			

			// Any result other than recevie, including null, rejects the request and saves nothing.
			if (recevieResult != ReceiveResult.recevie) {
				request.reject();
				log.info("You rejected the file recevie!");
			} else{
				saveFile(inTransfer);
			}
		} else {
			/**
			 * cannot resolve type
			 */
			throw new VelremexIMException("cannot resolve transfer type!",
					5);
		}
	}

	/**
	 * Returns once the monitor thread has started, and the file keeps arriving in the background.
	 * Any failure while creating the folder or starting the receive is wrapped in
	 * VelremexIMException with code 4.
	 */
	private void saveFile(IncomingFileTransfer inTransfer) throws VelremexIMException {

		log.info("Start reciving file..." );
			String fileName = request.getFileName();
			long length = request.getFileSize();

			// Keeps only the part of the requestor before the first "/". For example,
			// "alice@host/phone" becomes "alice@host".
			String fromUser = request.getRequestor().split("/")[0];
			log.info("From:" + fromUser
					+ "File size:" + length+"  "+request.getRequestor());
			log.info(""+request.getMimeType());
			try {
				File file = new File(fileRecivePath);
		        if(!file.exists()){
		        	file.mkdirs();
		        }
		        
				// keep only the last name part so the sender cannot write outside the receive folder
				String safeName = fileName == null ? null : new File(fileName).getName();
				// The path is plain string joining, so the folder must end with a separator.
				// "/img/" plus "a.png" gives "/img/a.png", while "/img" would give "/imga.png".
				File path = new File(fileRecivePath + safeName);
				
				inTransfer.recieveFile(path);
				FileReceiveMonitor monitor = new FileReceiveMonitor(inTransfer,fileReceiveHandler);
				monitor.start();
			} catch (Exception e) {
				e.printStackTrace();
				throw new VelremexIMException(e, 4);
			}
			log.info("Reciving file finished!");
	}
}
