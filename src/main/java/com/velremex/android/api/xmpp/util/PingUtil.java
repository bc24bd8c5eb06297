/*
 * Keeps one shared instance that sends a Ping IQ every ten seconds on a background thread. It
 * sends through the sender of the last connection set, and on a failed send it stops and tells the
 * listener. Call setConnection before start.
 */
package com.velremex.android.api.xmpp.util;

import com.velremex.android.api.xmpp.custom.IQ.Ping;
import com.velremex.android.api.xmpp.user.PingFailedListener;

import java.text.SimpleDateFormat;

import org.jivesoftware.smack.XMPPConnection;

public class PingUtil {
	/**
	 * The ping thread reads this flag on each loop, so stop takes effect after the current sleep
	 * and send.
	 */
	private volatile boolean status = false;
	private Thread pingTask;
	private SynchronizedPacketSender sender;
	private static PingUtil pingUtil;
	private PingFailedListener pingFailedListener;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private PingUtil() {
		init();
	}

	public static PingUtil getPingUtil() {
		if (pingUtil == null) {
			pingUtil = new PingUtil();
		}
		return pingUtil;
	}

	/**
	 * 设置一个连接
	 * 
	 * @param connection
	 */
	public void setConnection(XMPPConnection connection) {
		if (connection != null) {
			this.sender = SynchronizedPacketSender.getSender(connection);
		}
	}

	public void setPingFailedListener(PingFailedListener pingFailedListener) {
		this.pingFailedListener = pingFailedListener;
	}

	private void init() {
		this.pingTask = new Thread(new Runnable() {
			Ping ping = new Ping();

			@Override
			public void run() {
				while (status) {
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
					}
					try {
						sender.send(ping, null);
					} catch (Exception e) {
						notifyFailed();
					}
				}
			}
		}, "Smack Ping Thread");
	}

	/**
	 * 开始ping线程
	 */
	public void start() {
		status = true;
		// A finished Thread cannot be restarted, so a fresh one is built. If the old thread is
		// still running, setting status keeps it looping instead.
		if (!pingTask.isAlive()) {
			init();
			pingTask.start();
		}
	}

	/**
	 * 停止ping线程
	 */
	public void stop() {
		status = false;
	}

	public void release() {
		stop();
		pingFailedListener = null;
	}

	private void notifyFailed() {
		stop();
		if (pingFailedListener != null) {
			pingFailedListener.notifyFailed();
		}
	}

}
