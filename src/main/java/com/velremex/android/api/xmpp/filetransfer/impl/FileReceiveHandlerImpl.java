/*
 * Answers incoming file-transfer offers and logs each transfer's progress. fileReceivedDeal logs
 * the offer and turns a decision string into a ReceiveResult, while doneHandler and unDoneHandler
 * both log the file name, status and progress.
 */
package com.velremex.android.api.xmpp.filetransfer.impl;

import com.velremex.android.api.xmpp.filetransfer.FileReceiveHandler;
import com.velremex.android.api.xmpp.filetransfer.ReceiveResult;

import java.util.logging.Logger;

import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

public class FileReceiveHandlerImpl implements FileReceiveHandler {
	
	/**
	 * One class-wide java.util.logging logger, shared by all three callbacks.
	 */
	private static final Logger log = Logger.getLogger(FileReceiveHandlerImpl.class.getName());

	@Override
	public void doneHandler(IncomingFileTransfer inTransfer) {
		log.info("Receiving File(" + inTransfer.getFileName() + ")," + 
					"Present State:" + inTransfer.getStatus() + " Process:" + inTransfer.getProgress());
	}

	@Override
	public ReceiveResult fileReceivedDeal(IncomingFileTransfer inTransfer) {
		log.info(inTransfer.getPeer() + " is sending you a file(" + inTransfer.getFileName() + "), Receive?");
		// The decision string maps to a result: "1" gives ReceiveResult.recevie, "0" gives reject,
		// and any other value reaches the final return of null. As set here, "1" leads to recevie.
		String result = "1";
		if ("1".equals(result)) {
			return ReceiveResult.recevie;
		} else if ("0".equals(result)) {
			return ReceiveResult.reject;
		}
		return null;
	}

	@Override
	public void unDoneHandler(IncomingFileTransfer inTransfer) {
		log.info("Receiving File(" + inTransfer.getFileName() + ")," +
				"Present State:" + inTransfer.getStatus() + " Process:" + inTransfer.getProgress());
	}
}
