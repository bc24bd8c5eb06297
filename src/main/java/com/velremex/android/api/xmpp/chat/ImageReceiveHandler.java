/*
 * Receives an image sent by file transfer, saves it to a chat image folder on external storage and
 * keeps a stored message record in step with the outcome. handleImage first creates a placeholder
 * record through the data provider and fires start. If no record id comes back, it reports error
 * and stops. Otherwise a background thread receives the file and polls its status every two
 * seconds. On success the record gets the saved path and complete fires; on failure it gets an
 * empty message and error fires, both on that thread.
 */
package com.velremex.android.api.xmpp.chat;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.handler.VelremexHandler;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

public abstract class ImageReceiveHandler implements VelremexHandler {
	
	/**
	 * HHmmss names files by time of day, so 14:05:09 gives the prefix img140509_.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat imgnameformat = new SimpleDateFormat(
			"HHmmss");
	private User user;
	private XMPPBaseDataProvider dataProvider;

	public ImageReceiveHandler(User user) {
		this.user = user;
		dataProvider = user.getDataProvider();
	}
	
	public void handleImage(final IncomingFileTransfer inTransfer) {
		final String msgid = startReceive(inTransfer.getPeer());
		if (msgid == null) {
			error();
		} else {
			File locfile = new File(Environment.getExternalStorageDirectory()
					+ "/velremex/image/chat/");
			if (!locfile.exists()) {
				locfile.mkdirs();
			}
			// The sender's file name is cut to its last path part and prefixed by the time, so
			// photos/cat.jpg received at 14:05:09 becomes img140509_cat.jpg.
			final File file = new File(locfile, getImgFrontName()
					+ baseName(inTransfer.getFileName()));

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						inTransfer.recieveFile(file);
					} catch (XMPPException e) {
						receiveFailed(msgid);
						return;
					}
					// Checks status every two seconds; complete returns early, so receiveFailed
					// runs only after an error, cancelled or refused status.
					while (true) {
						System.out.println(inTransfer.getProgress());
						System.out.println(inTransfer.getStatus());
						if (inTransfer.getStatus() == FileTransfer.Status.complete) {
							receiveComplete(msgid, file.getAbsolutePath());
							return;
						} else if (inTransfer.getStatus() == FileTransfer.Status.error
								|| inTransfer.getStatus() == FileTransfer.Status.cancelled
								|| inTransfer.getStatus() == FileTransfer.Status.refused) {
							break;
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
						}
					}
					receiveFailed(msgid);
					System.out.println("error");
				}

			}).start();
		}
	}

	/**
	 * Saves a record with the peer as sender and the user as recipient, fires start with the
	 * peer's name from JIDUtils, then looks up the stored id by the message XML; a null id makes
	 * handleImage skip the transfer.
	 */
	private String startReceive(String peer) {
		Message msg = new Message();
		msg.setTo(user.getUsername());
		msg.setFrom(peer);
		dataProvider.save(msg, "2014", false);

		start(JIDUtils.getName(peer));
		return dataProvider.getMessageID(msg.toXML());
	}

	private void receiveComplete(String msgid, String path) {
		Message msg = new Message();
		msg.setBody(path);
		dataProvider.updateImg(msgid, msg, "2011");
		complete(path);
	}

	private void receiveFailed(String msgid) {
		Message msg = new Message();
		dataProvider.updateImg(msgid, msg, "2011");
		error();
	}
	private static String baseName(String name) {
		return name == null ? null : new File(name).getName();
	}

	private static String getImgFrontName() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return "img" + imgnameformat.format(curDate) + "_";
	}
	public abstract void complete(String path);

	public abstract void error();

	public abstract void start(String withId);

}
