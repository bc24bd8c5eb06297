/*
 * Tracks sent messages until the peer's receipt arrives and sends unconfirmed ones to the server
 * as one offline-message IQ. add files each message in whichever of two maps is current and
 * records its send time; receipted removes it from both. Every 2.5 s a background thread flips
 * mapChanged and scans the map that was current before the flip, so new adds go to the other map
 * during the scan. Entries more than 5 s old are removed and sent together.
 */
package com.velremex.android.api.xmpp.chat;

import com.velremex.android.api.xmpp.custom.IQ.OfflineMessageIQ;
import com.velremex.android.api.xmpp.custom.extension.MultipartPacket;
import com.velremex.android.api.xmpp.user.VelremexMessageType;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息回执管理器
 */
public class MessageReceiptManager {

	// 消息回执等待时间间隔
	private static final long RECEIPT_INTERVAL = 5000L;

	// 监视线程睡眠时间
	private static final long CHECK_INTERVAL = 2500L;

	/**
	 * Volatile so add, running on sending threads, sees the checker's flips.
	 */
	private volatile boolean mapChanged = false;

	private XMPPConnection connection;

	private Thread receiptChecker;

	private Map<String, Message> waitingA = new ConcurrentHashMap<String, Message>();
	private Map<String, Message> waitingB = new ConcurrentHashMap<String, Message>();
	private Map<String, Long> sendtimeMap = new ConcurrentHashMap<String, Long>();

	/**
	 * Created lazily by getManager and shared by every Chatting.
	 */
	private static MessageReceiptManager manager;

	public static MessageReceiptManager getManager() {
		if (manager == null) {
			manager = new MessageReceiptManager();
		}
		return manager;
	}

	private MessageReceiptManager() {
		init();
	}

	private void init() {
		// The thread is only built here; start launches it.
		receiptChecker = new Thread(new Runnable() {

			@Override
			public void run() {

				while (true) {
					try {
						Thread.sleep(CHECK_INTERVAL);
					} catch (InterruptedException e) {
					}
					Map<String, Message> tmp = null;
					if (!mapChanged) {
						tmp = waitingA;
					} else {
						tmp = waitingB;
					}
					mapChanged = !mapChanged;

					// An empty map is skipped, but the flip has already happened.
					if (tmp.isEmpty()) {
						continue;
					}
					List<Message> offline = new ArrayList<Message>();
					Long time = 0l;
					long current = System.currentTimeMillis();
					for (String id : tmp.keySet()) {
						Message msg = tmp.get(id);
						time = sendtimeMap.get(id);
						// Younger entries stay in this map until it is scanned again on the next
						// pass but one, about 5 s later. A message 2 s old when its map is scanned
						// is about 7 s old by the next scan of that map, and is sent then.
						if (time != null && current - time > RECEIPT_INTERVAL) {
							offline.add(msg);
							tmp.remove(id);
							sendtimeMap.remove(id);
						}
					}

					if (!offline.isEmpty()) {
						sendOfflineMessage(offline);
					}
				}
			}
		}, "Message Receipt Checker");

	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public void start() {
		// A thread that was never started is not alive either, so the first start replaces the
		// constructor's thread with a fresh one.
		if (!receiptChecker.isAlive()) {
			init();
			receiptChecker.start();
		}
	}

	public void add(Message msg) {
		if (msg == null) {
			return;
		}
		String id = msg.getPacketID();
		if (!mapChanged) {
			waitingA.put(id, msg);
		} else {
			waitingB.put(id, msg);
		}
		// The checker skips entries that do not yet have a time.
		sendtimeMap.put(id, System.currentTimeMillis());
	}

	/**
	 * 群组消息回执合并复杂度有点高，暂未自行合并
	 * 
	 * @param packetID
	 */
	public void receipted(String packetID) {
		if (packetID == null) {
			return;
		}
		waitingA.remove(packetID);
		waitingB.remove(packetID);
		sendtimeMap.remove(packetID);
	}

	public void sendReceipt(Message message) {
		String from = message.getFrom();
		// Group messages get no receipt.
		if (!JIDUtils.isGroup(from)) {
			MultipartPacket multipartPackt = new MultipartPacket();
			// The receipt carries the original packet ID under "key"; on the sender's side the
			// receipt case passes it to receipted.
			multipartPackt.setParam("key", message.getPacketID());
			Message receipt = new Message();
			receipt.setTo(message.getFrom());
			receipt.setBody(VelremexMessageType.receipt.toString());
			receipt.addExtension(multipartPackt);
			connection.sendPacket(receipt);
		}

	}

	/**
	 * Exceptions are dropped, and a null parse sends nothing; these entries are already gone from
	 * the maps, so they are not tried again.
	 */
	private void sendOfflineMessage(Collection<Message> messages) {
		try {
			if (connection != null) {
				OfflineMessageIQ offlineMessage = OfflineMessageIQ
						.parse(messages);
				if (offlineMessage != null) {
					connection.sendPacket(offlineMessage);
				}
			}
		} catch (Exception e) {
		}
	}
}
