package com.velremex.android.api.xmpp.chat;

import com.velremex.android.api.xmpp.XMPPBaseDataProvider;
import com.velremex.android.api.xmpp.XMPPCallback;
import com.velremex.android.api.xmpp.XMPPResultObject;
import com.velremex.android.api.xmpp.XMPPSendMessageCallback;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.user.ImageFileOper;
import com.velremex.android.api.xmpp.user.VelremexMessageType;

import java.io.File;

import org.jivesoftware.smack.LogAdapter;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Sends an image the way chats and groups both do. The thumbnail and the local path are stored
 * first, so the message shows at once; a background thread then uploads the HD copy and sends
 * the message with its key and the Base64 thumbnail (data). The callback gets the stored message
 * with STATUS_CODE_SUCESS, or STATUS_CODE_FAILED when the upload or the send fails.
 */
public abstract class ImageMessageTask {

	/**
	 * Sends the finished message; false or an exception counts as failed.
	 */
	protected abstract boolean send(Message message) throws XMPPException;

	/**
	 * Returns the stored message and its packet id, or null when nothing could be stored (then
	 * nothing is sent).
	 */
	public XMPPResultObject start(final Message message, final File image, String from, String to, String type,
			XMPPBaseDataProvider dataProvider, final ImageFileOper imageOper, final XMPPSendMessageCallback callback) {
		final byte[] thumbnail = imageOper.zoomMiniature(image);
		final XMPPResultObject stored = dataProvider.saveImageMessage(image.getAbsolutePath(), thumbnail, from, to, type);
		if (stored == null) {
			return null;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				int code = XMPPCallback.STATUS_CODE_FAILED;
				try {
					String key = imageOper.upload(imageOper.zoomHDPhoto(image));
					if (key != null) {
						MultipartPacket packet = new MultipartPacket();
						packet.setParam("key", key);
						packet.setParam("length", 0);
						packet.setParam("data", StringUtils.encodeBase64(thumbnail));
						message.setBody(VelremexMessageType.image.toString());
						message.addExtension(packet);
						if (send(message)) {
							code = XMPPCallback.STATUS_CODE_SUCESS;
						}
					}
				} catch (Exception e) {
					LogAdapter.error(e, "Image send");
				}
				callback.callback(stored.getMessage(), code);
			}
		}, "Image Sender").start();
		return stored;
	}
}
